package com.bridaro.bigfilecleaner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks once for ad personalization consent. It stores "personalized" or "non-personalized" under
 * "consent", and BigFilesActivity reads that value.
 */
public class ConsentActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);

        //Recibir valor de las shared preferences
        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        // "none" is the default before any choice has been saved.
        String consent = prefs.getString("consent", "none");

        //Si el valor es diferente a "none", entonces significa
        //que ya no es necesario mostrar un aviso de consentimiento.
        if (!consent.equals("none"))
        {
            //Abrir la actividad principal
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            // finish() does not end onCreate, so the rest of it still runs before this activity
            // closes.
            finish();
        }

        //Recibir widgets
        TextView textView = findViewById(R.id.textView);

        //Convertir texto en hipervinculo
        textView.setText(fromHtmlCompat(getString(R.string.text_consent)));
        // Needed for links in the HTML text to respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        //Boton si
        findViewById(R.id.b_yes).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //Guardar variable
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("consent", "personalized");
                // apply() writes asynchronously. The in-memory value is visible right away to
                // later reads in this process.
                editor.apply();

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        //Boton no
        findViewById(R.id.b_no).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //Guardar variable
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("consent", "non-personalized");
                editor.apply();

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private Spanned fromHtmlCompat(String text)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // The single-argument fromHtml is used only below API 24.
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY); // for 24 api and more
        }
        else
        {
            return Html.fromHtml(text); // or for older api
        }
    }
}
