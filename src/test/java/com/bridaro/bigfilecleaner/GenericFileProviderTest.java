package com.bridaro.bigfilecleaner;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GenericFileProviderTest
{
    @Test
    public void appFileGetsReadableContentUri() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "shared.txt");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }

        Uri uri = FileProvider.getUriForFile(app, "com.bridaro.bigfilecleaner.provider", file);

        assertEquals("content", uri.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(uri))
        {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
