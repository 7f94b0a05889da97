/*
 * Lists the files above a size limit under a document tree chosen earlier, lets the user select
 * some of them, and deletes the selected files. onCreate starts GetFilesJob, which walks the tree
 * to count files. Its onPostExecute starts ScanFilesJob, which walks the tree again, collects
 * files larger than currentSizeMB megabytes into fileItems and sorts them largest first. Taps
 * toggle items and refresh the count and size shown on the delete button. That button runs
 * DeleteFilesJob, which deletes the selected files and returns the count and size to the caller.
 * Leaving by back, home or teardown cancels all three jobs, and an interstitial ad is shown on
 * exit when one has loaded.
 */
package com.bridaro.bigfilecleaner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BigFilesActivity extends AppCompatActivity
{
    /**
     * Binary units: each step is 1024 times the last, so MB is 1048576 and GB is 1073741824. Both
     * formatters and the size threshold use them.
     */
    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;
    /**
     * Prints at most two decimals and no trailing zeros, so 1.5 prints as "1.5" and 10.0 prints as
     * "10".
     */
    private static final DecimalFormat format = new DecimalFormat("#.##");
    Button b_delete;
    ListView lv_list;
    FileAdapter fileAdapter;
    /**
     * Shared by the scan, the adapter, the tap handler and the delete job. The scan fills it on a
     * background thread and leaves it sorted largest first.
     */
    List<FileItem> fileItems;
    private InterstitialAd interstitial;
    /**
     * Root of both walks, built in onCreate from the tree URI string passed in the "path" extra.
     */
    DocumentFile pickedDir;
    String path = "";
    /**
     * Size threshold in megabytes. The value 10 is kept only when the intent carries no "size"
     * extra.
     */
    int currentSizeMB = 10;
    /**
     * Each job object is created once, and AsyncTask lets a given instance be executed only once.
     */
    DeleteFilesJob deleteFilesJob;
    ScanFilesJob scanFilesJob;
    GetFilesJob getFilesJob;
    /**
     * Summary of the current selection, recomputed on every tap and sent back as the result when
     * deletion ends.
     */
    String totalSize = "";
    int totalFiles = 0;
    /**
     * filesCount comes from the counting pass and scannedFilesCount from the scan; together they
     * drive the "scanned of total" progress text.
     */
    int filesCount = 0;
    int scannedFilesCount = 0;
    DateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_files);

        loadInterstitial(getString(R.string.interstitialId));

        //Recibir widgets
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Cambiar titulo de la barra de accion
        TextView tv_title = toolbar.findViewById(R.id.my_toolbar_title);
        // The title is copied into the toolbar's own TextView and the default title is cleared, so
        // it shows only once.
        tv_title.setText(getSupportActionBar().getTitle());
        getSupportActionBar().setTitle(null);

        //Inicializar la ruta del directorio
        path = getIntent().getStringExtra("path");

        //Inicializar documents file
        pickedDir = DocumentFile.fromTreeUri(this, Uri.parse(path));

        //Recibir parametro tamaño de archivo del main activity
        currentSizeMB = getIntent().getIntExtra("size", currentSizeMB);

        //Recibir widgets
        b_delete = findViewById(R.id.b_delete);
        lv_list = findViewById(R.id.lv_list);

        //Texto por defecto
        b_delete.setText(R.string.button_scanning);

        //Bloquear el boton hasta que se escaneen los archivos
        b_delete.setEnabled(false);

        dateFormat = DateFormat.getDateTimeInstance();

        fileItems = new ArrayList<>();

        //Declarar los jobs asincronos
        deleteFilesJob = new DeleteFilesJob();
        // Only the counting job is started here. It starts the scan when it finishes, so the
        // scan's progress always has a total to show.
        scanFilesJob = new ScanFilesJob();
        getFilesJob = new GetFilesJob();

        //Ejecutar el primer job asincrono
        getFilesJob.execute();

        //Boton eliminar
        b_delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                b_delete.setText(R.string.button_cleaning);
                // Disabling the button keeps the single-use delete job from being executed a
                // second time.
                b_delete.setEnabled(false);

                deleteFilesJob.execute();
            }
        });

        //Click event
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tap flips the item's selection, then the count and byte total are rebuilt
                // from the whole list. For example, selecting files of 2 MB and 3 MB gives 5242880
                // bytes, shown as "5 MB" with a count of 2.
                fileItems.get(position).setSelected(!fileItems.get(position).getIsSelected());
                fileAdapter.notifyDataSetChanged();

                long selectedBytes = 0;
                totalFiles = 0;

                for (FileItem fileItem : fileItems)
                {
                    if (fileItem.getIsSelected())
                    {
                        selectedBytes = selectedBytes + fileItem.getFileSizeNumber();
                        totalFiles++;
                    }
                }

                totalSize = convertFileSize(selectedBytes);
                b_delete.setText(getString(R.string.button_status, String.valueOf(totalFiles), totalSize));
            }
        });

        //Long click event
        lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A long press opens the file instead of selecting it. Returning true stops the
                // same press from also counting as a tap.
                Uri uri = Uri.parse(fileItems.get(position).getFilePath());
                openFile(uri, fileItems.get(position).getFileType());
                return true;
            }
        });
    }

    /**
     * Walks the tree depth first, recursing into folders and adding an unselected FileItem for
     * each file longer than sizeMB megabytes. It runs on ScanFilesJob's thread, and each file
     * visited reports progress.
     */
    private void findBigFiles(int sizeMB, DocumentFile documentFile)
    {
        DocumentFile[] documentFiles = documentFile.listFiles();

        for (DocumentFile docFile : documentFiles)
        {
            // Checked before each entry, so a cancelled scan unwinds through every level of
            // recursion.
            if (scanFilesJob.isCancelled())
            {
                return;
            }
            if (docFile.isDirectory())
            {
                //Recursividad
                findBigFiles(sizeMB, docFile);
            }
            else
            {
                // The test is strictly larger: with sizeMB 10, a file of exactly 10485760 bytes is
                // skipped.
                if (docFile.length() > getCurrentFileBytes(sizeMB))
                {
                    fileItems.add(new FileItem(
                            docFile.getName(),
                            docFile.getUri().toString(),
                            getFileSize(docFile),
                            getMimeType(docFile.getUri()),
                            dateFormat.format(new Date(docFile.lastModified())),
                            docFile.length(),
                            false
                    ));
                }

                // Every file is counted whether it matched or not, the same unit getFilesCount
                // counts, so the two numbers meet when the walk ends.
                scannedFilesCount++;
                scanFilesJob.doProgress();
            }
        }
    }

    /**
     * First pass: counts every file in the tree, leaving out folders, so the scan can show how far
     * it has come.
     */
    private void getFilesCount(DocumentFile documentFile)
    {
        DocumentFile[] documentFiles = documentFile.listFiles();

        for (DocumentFile docFile : documentFiles)
        {
            if (getFilesJob.isCancelled())
            {
                return;
            }
            if (docFile.isDirectory())
            {
                //Recursividad
                getFilesCount(docFile);
            }
            else
            {
                filesCount++;
                getFilesJob.doProgress();
            }
        }
    }

    /**
     * Picks the largest unit the value strictly exceeds. For example, 1536 bytes gives "1.5 KB",
     * while exactly 1024 bytes stays "1024 B".
     */
    private String convertFileSize(double bytes)
    {
        if (bytes > GB)
        {
            return format.format(bytes / GB) + " GB";
        }
        else if (bytes > MB)
        {
            return format.format(bytes / MB) + " MB";
        }
        else if (bytes > KB)
        {
            return format.format(bytes / KB) + " KB";
        }
        return format.format(bytes) + " B";
    }

    /**
     * Uses the same unit ladder as convertFileSize on one file's length. findBigFiles calls it
     * only for entries that are not directories.
     */
    private String getFileSize(DocumentFile file)
    {
        if (!file.isFile())
        {
            throw new IllegalArgumentException("Expected a file!");
        }

        double bytes = file.length();

        if (bytes > GB)
        {
            return format.format(bytes / GB) + " GB";
        }
        else if (bytes > MB)
        {
            return format.format(bytes / MB) + " MB";
        }
        else if (bytes > KB)
        {
            return format.format(bytes / KB) + " KB";
        }

        return format.format(bytes) + " B";
    }

    /**
     * Content URIs, which the tree walk yields, are typed by their provider; other URIs fall back
     * to the file extension. Either way the result can be null when no type is known.
     */
    public String getMimeType(Uri uri)
    {
        String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT))
        {
            ContentResolver cr = getApplicationContext().getContentResolver();
            mimeType = cr.getType(uri);
        }
        else
        {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Asks another app to view the file. The read grant lets that app open the content URI, and a
     * toast is shown instead when no app handles the type.
     */
    public void openFile(Uri uri, String type)
    {
        try
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, R.string.toast_unknown, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow exits the same way as back: the jobs are cancelled, the ad is
            // shown and the activity finishes.
            case android.R.id.home:
            {
                //Cancelar eliminacion de archivos
                deleteFilesJob.cancel(true);

                //Terminar tarea asincrona principal
                scanFilesJob.cancel(true);

                //Terminar tarea asincrona principal
                getFilesJob.cancel(true);

                //Mostrar anuncio
                displayInterstitial();

                //Salir de la activadad
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds and loads an ad only when the stored consent is "personalized" or "non-personalized".
     * With the default "none", interstitial stays null and displayInterstitial shows nothing.
     */
    public void loadInterstitial(String interstitialId)
    {
        //Recibir primero la respuesta de consentimiento
        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        String consent = prefs.getString("consent", "none");

        switch (consent)
        {
            case "personalized":
            {
                //Aceptó compartir su información personal para hacer los anuncios
                //en función de sus intereses.
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(interstitialId);
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
                break;
            }
            case "non-personalized":
            {
                //El usuario no lo aceptó, por lo tanto hay que hacer los anuncios con usuario regular.
                //1) Bundle
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(interstitialId);
                Bundle extras = new Bundle();
                // Setting the "npa" extra to "1" asks AdMob for non-personalized ads.
                extras.putString("npa", "1");//<== Linea especial.

                //2) Request
                AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

                //3) Load
                interstitial.loadAd(adRequest);
                break;
            }
        }
    }

    public void displayInterstitial()
    {
        // The ad is shown only once it has finished loading; otherwise the exit goes on without
        // it.
        if (interstitial != null && interstitial.isLoaded())
        {
            interstitial.show();
        }
    }

    @Override
    public void onBackPressed()
    {
        //Cancelar eliminacion de archivos
        deleteFilesJob.cancel(true);

        //Terminar proceso paralelo
        scanFilesJob.cancel(true);

        //Terminar proceso paralelo
        getFilesJob.cancel(true);

        //Mostrar anuncio
        displayInterstitial();

        //Salir de la activadad
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // A rotation or teardown stops the jobs, so no walk keeps the old screen.
        deleteFilesJob.cancel(true);
        scanFilesJob.cancel(true);
        getFilesJob.cancel(true);
        super.onDestroy();
    }

    /**
     * Deletes each selected file on a background thread, then returns the selection summary to the
     * caller and closes.
     */
    private class DeleteFilesJob extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... v)
        {
            for (FileItem fileItem : fileItems)
            {
                if (fileItem.getIsSelected())
                {
                    // Each item is reopened from its stored URI string as a single document so it
                    // can be deleted on its own.
                    DocumentFile file = DocumentFile.fromSingleUri(BigFilesActivity.this, Uri.parse(fileItem.getFilePath()));
                    file.delete();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // The launching intent is reused as the result, carrying the size and count as strings
            // such as "5 MB" and "2".
            Intent intent = getIntent();
            intent.putExtra("size", totalSize);
            intent.putExtra("count", String.valueOf(totalFiles));
            setResult(Activity.RESULT_OK, intent);

            //Mostrar anuncio interticial
            displayInterstitial();

            finish();
        }
    }

    /**
     * Second pass: collects the big files, then orders them largest first before the list is
     * shown.
     */
    private class ScanFilesJob extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... v)
        {
            //Funcion que recupera los archivos
            findBigFiles(currentSizeMB, pickedDir);

            //Ordenar los archivos
            Collections.sort(fileItems, new Comparator<FileItem>()
            {
                // Compares sizes through their decimal strings. Fewer digits means a smaller
                // number, and digit strings of equal length compare the same way as the numbers
                // do. So 999 sorts before 1000 by length, and 4000 sorts before 5000 by
                // characters.
                @Override
                public int compare(FileItem fileItem1, FileItem fileItem2)
                {
                    String strFileSize1 = String.valueOf(fileItem1.getFileSizeNumber());
                    String strFileSize2 = String.valueOf(fileItem2.getFileSizeNumber());

                    if (strFileSize1.length() != strFileSize2.length())
                    {
                        return strFileSize1.length() < strFileSize2.length() ? -1 : 1;
                    }

                    return strFileSize1.compareTo(strFileSize2);
                }
            });
            // The sort is ascending, so reversing it puts the largest files first.
            Collections.reverse(fileItems);

            return null;
        }

        /**
         * publishProgress is protected in AsyncTask, so the activity's walk method reaches it
         * through this wrapper.
         */
        private void doProgress()
        {
            publishProgress();
        }

        @Override
        protected void onProgressUpdate(Void... v)
        {
            super.onProgressUpdate(v);

            //Mostrar progreso en la cantidad de archivos que se estan leyendo
            b_delete.setText(getString(R.string.button_scanning_files, scannedFilesCount, filesCount));
        }

        /**
         * Called only when the scan was not cancelled. The adapter wraps the same list the scan
         * filled.
         */
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            //Mostrar archivos grandes
            fileAdapter = new FileAdapter(BigFilesActivity.this, R.layout.item_file, fileItems);
            lv_list.setAdapter(fileAdapter);

            if (fileItems.size() > 0)
            {
                long selectedBytes = 0;
                // Every scanned item starts unselected, so this first summary reads 0 files and "0
                // B", and the button is then enabled.
                totalFiles = 0;

                for (FileItem fileItem : fileItems)
                {
                    if (fileItem.getIsSelected())
                    {
                        selectedBytes = selectedBytes + fileItem.getFileSizeNumber();
                        totalFiles++;
                    }
                }

                totalSize = convertFileSize(selectedBytes);
                b_delete.setText(getString(R.string.button_status, String.valueOf(totalFiles), totalSize));

                //Desbloquear el boton
                b_delete.setEnabled(true);
            }
            else
            {
                // When nothing matched, the button stays disabled and shows only the empty
                // message.
                b_delete.setText(R.string.button_no_duplicate_files);
            }
        }
    }

    /**
     * Counts the files before scanning, publishing progress for each file, and starts the scan
     * when it is done.
     */
    private class GetFilesJob extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... v)
        {
            getFilesCount(pickedDir);
            return null;
        }

        private void doProgress()
        {
            publishProgress();
        }

        @Override
        protected void onProgressUpdate(Void... v)
        {
            super.onProgressUpdate(v);

            //Mostrar progreso en la cantidad de archivos que se estan leyendo
            b_delete.setText(getString(R.string.button_reading_files, filesCount));
        }

        /**
         * Not called after cancel, so leaving during the count never starts the scan.
         */
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            //Iniciar el escaneo de archivos
            scanFilesJob.execute();
        }
    }

    /**
     * 10 gives 10 * MB = 10485760 bytes. MB is a long, so 2048 MB or more does not overflow.
     */
    private long getCurrentFileBytes(int mbSize)
    {
        return mbSize * MB;
    }
}
