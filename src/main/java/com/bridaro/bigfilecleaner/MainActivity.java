package com.bridaro.bigfilecleaner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Takes a size in MB and a folder picked through the system picker, then lists the big files of
 * that folder in BigFilesActivity. It shows what BigFilesActivity deleted when it comes back.
 */
public class MainActivity extends AppCompatActivity
{
    static final int REQUEST_FOLDER = 1;
    static final int REQUEST_BIG_FILES = 2;
    EditText et_size;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        et_size = findViewById(R.id.et_size);

        findViewById(R.id.b_folder).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (et_size.getText().toString().isEmpty())
                {
                    Toast.makeText(MainActivity.this, R.string.toast_size, Toast.LENGTH_SHORT).show();
                    return;
                }

                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_FOLDER);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK || data == null)
        {
            return;
        }

        if (requestCode == REQUEST_FOLDER && data.getData() != null)
        {
            Intent intent = new Intent(this, BigFilesActivity.class);
            intent.putExtra("path", data.getData().toString());
            intent.putExtra("size", Integer.parseInt(et_size.getText().toString()));
            startActivityForResult(intent, REQUEST_BIG_FILES);
        }
        else if (requestCode == REQUEST_BIG_FILES)
        {
            Toast.makeText(this, getString(R.string.toast_deleted, data.getStringExtra("count"), data.getStringExtra("size")), Toast.LENGTH_LONG).show();
        }
    }
}
