package com.bridaro.bigfilecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void pickedFolderStartsBigFilesAndShowsTheResult()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        EditText size = activity.findViewById(R.id.et_size);
        assertEquals("10", size.getText().toString());
        size.setText("25");

        activity.findViewById(R.id.b_folder).performClick();
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        Intent bigFiles = shadow.getNextStartedActivityForResult().intent;
        assertEquals(BigFilesActivity.class.getName(), bigFiles.getComponent().getClassName());
        assertEquals(tree.toString(), bigFiles.getStringExtra("path"));
        assertEquals(25, bigFiles.getIntExtra("size", 0));

        shadow.receiveResult(bigFiles, Activity.RESULT_OK, new Intent().putExtra("count", "3").putExtra("size", "12 MB"));
        assertEquals(activity.getString(R.string.toast_deleted, "3", "12 MB"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptySizeOpensNoPicker()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((EditText) activity.findViewById(R.id.et_size)).setText("");

        activity.findViewById(R.id.b_folder).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.toast_size), ShadowToast.getTextOfLatestToast());
    }
}
