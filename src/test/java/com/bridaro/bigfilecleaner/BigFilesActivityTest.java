package com.bridaro.bigfilecleaner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BigFilesActivityTest
{
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final long MB = 1024 * 1024;
    /**
     * The AsyncTasks' background work, run by the test one job at a time.
     */
    private final List<Runnable> jobs = new ArrayList<>();
    private File dir;

    @Before
    public void setUp() throws IOException
    {
        Robolectric.setupContentProvider(ExternalStorageProvider.class, AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(jobs::add);
        dir = new File(Environment.getExternalStorageDirectory(), "big");
        sparseFile("small.txt", MB / 2);
        sparseFile("exact.bin", MB);
        sparseFile("archive.zip", 2 * MB);
        sparseFile("video.mp4", 3 * MB);
        sparseFile("sub/disk.iso", 5 * MB);
    }

    private void sparseFile(String name, long length) throws IOException
    {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw"))
        {
            out.setLength(length);
        }
    }

    /**
     * Starts BigFilesActivity the way MainActivity does once the picker hands back the folder.
     */
    private ActivityController<BigFilesActivity> start(int sizeMB)
    {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(main);
        ((EditText) main.findViewById(R.id.et_size)).setText(String.valueOf(sizeMB));
        main.findViewById(R.id.b_folder).performClick();
        Intent picked = new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:big"));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        return Robolectric.buildActivity(BigFilesActivity.class, shadow.getNextStartedActivityForResult().intent).setup();
    }

    private BigFilesActivity open(int sizeMB)
    {
        return start(sizeMB).get();
    }

    private void runJobs()
    {
        while (!jobs.isEmpty())
        {
            jobs.remove(0).run();
            shadowOf(getMainLooper()).idle();
        }
    }

    private BigFilesActivity scanned(int sizeMB)
    {
        BigFilesActivity activity = open(sizeMB);
        runJobs();
        return activity;
    }

    private View row(BigFilesActivity activity, int position)
    {
        ListView list = activity.findViewById(R.id.lv_list);
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void tap(BigFilesActivity activity, int position)
    {
        ((ListView) activity.findViewById(R.id.lv_list)).performItemClick(null, position, position);
    }

    private void longPress(BigFilesActivity activity, int position)
    {
        ListView list = activity.findViewById(R.id.lv_list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    private void assertCancelled(BigFilesActivity activity)
    {
        assertTrue(((AsyncTask<?, ?, ?>) activity.getFilesJob).isCancelled());
        assertTrue(((AsyncTask<?, ?, ?>) activity.scanFilesJob).isCancelled());
        assertTrue(((AsyncTask<?, ?, ?>) activity.deleteFilesJob).isCancelled());
    }

    private void assertCancelledAndClosed(BigFilesActivity activity)
    {
        assertTrue(activity.isFinishing());
        assertCancelled(activity);
    }

    @Test
    public void scanListsFilesOverTheLimitBiggestFirst()
    {
        BigFilesActivity activity = open(1);
        Button button = activity.findViewById(R.id.b_delete);

        jobs.remove(0).run();
        shadowOf(getMainLooper()).runOneTask();
        assertEquals(activity.getString(R.string.button_reading_files, 5), button.getText().toString());
        shadowOf(getMainLooper()).idle();
        jobs.remove(0).run();
        shadowOf(getMainLooper()).runOneTask();
        assertEquals(activity.getString(R.string.button_scanning_files, 5, 5), button.getText().toString());
        shadowOf(getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals(3, list.getAdapter().getCount());
        View first = row(activity, 0);
        assertEquals("disk.iso", text(first, R.id.tv_name));
        assertEquals("5 MB", text(first, R.id.tv_size));
        assertEquals("/primary/big/sub/disk.iso", text(first, R.id.tv_path));
        assertEquals("video.mp4", text(row(activity, 1), R.id.tv_name));
        assertEquals("archive.zip", text(row(activity, 2), R.id.tv_name));
        assertEquals(activity.getString(R.string.button_status, "0", "0 B"), button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void sizeOf2048MbDoesNotOverflowAndFindsNoBigFile()
    {
        BigFilesActivity activity = scanned(2048);
        Button button = activity.findViewById(R.id.b_delete);

        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_list)).getAdapter().getCount());
        assertEquals(activity.getString(R.string.button_no_duplicate_files), button.getText().toString());
        assertFalse(button.isEnabled());
    }

    @Test
    public void tapsToggleMarksAndTotals()
    {
        BigFilesActivity activity = scanned(1);
        Button button = activity.findViewById(R.id.b_delete);

        tap(activity, 0);
        tap(activity, 1);
        assertEquals(activity.getString(R.string.button_status, "2", "8 MB"), button.getText().toString());
        tap(activity, 0);
        assertEquals(activity.getString(R.string.button_status, "1", "3 MB"), button.getText().toString());

        ImageView first = row(activity, 0).findViewById(R.id.iv_selected);
        ImageView second = row(activity, 1).findViewById(R.id.iv_selected);
        assertEquals(R.drawable.ic_empty, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_selected, shadowOf(second.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void longPressOpensTheFileOrToastsWhenNoAppTakesIt()
    {
        BigFilesActivity activity = scanned(1);
        FileItem item = activity.fileItems.get(0);

        longPress(activity, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(item.getFilePath(), view.getData().toString());
        assertEquals(item.getFileType(), view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        longPress(activity, 0);
        assertEquals(activity.getString(R.string.toast_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesSelectedFilesAndReturnsTotals()
    {
        BigFilesActivity activity = scanned(1);
        tap(activity, 0);
        tap(activity, 2);

        activity.findViewById(R.id.b_delete).performClick();
        runJobs();

        assertFalse(new File(dir, "sub/disk.iso").exists());
        assertFalse(new File(dir, "archive.zip").exists());
        assertTrue(new File(dir, "video.mp4").exists());
        assertTrue(new File(dir, "exact.bin").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("2", result.getStringExtra("count"));
        assertEquals("7 MB", result.getStringExtra("size"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backUpAndRotationCancelTheJobs()
    {
        BigFilesActivity back = open(1);
        back.onBackPressed();
        assertCancelledAndClosed(back);

        BigFilesActivity up = open(1);
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertCancelledAndClosed(up);

        ActivityController<BigFilesActivity> rotated = start(1);
        BigFilesActivity old = rotated.get();
        rotated.recreate();
        assertCancelled(old);
    }

    private InterstitialAd leaveWithConsent(String consent)
    {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("consent", consent).commit();
        BigFilesActivity activity = open(1);
        activity.onBackPressed();
        return ReflectionHelpers.getField(activity, "interstitial");
    }

    @Test
    public void adFollowsTheStoredConsent()
    {
        InterstitialAd personalized = leaveWithConsent("personalized");
        assertTrue(personalized.isShown());
        assertNull(personalized.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));

        InterstitialAd nonPersonalized = leaveWithConsent("non-personalized");
        assertTrue(nonPersonalized.isShown());
        assertEquals("1", nonPersonalized.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        assertNull(leaveWithConsent("none"));
    }
}
