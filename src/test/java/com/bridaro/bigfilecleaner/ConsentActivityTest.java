package com.bridaro.bigfilecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentActivityTest
{
    private String storedConsent()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("consent", null);
    }

    private void assertOpensMain(ConsentActivity activity)
    {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartShowsLinkedTextAndYesStoresPersonalized()
    {
        ConsentActivity activity = Robolectric.setupActivity(ConsentActivity.class);
        TextView textView = activity.findViewById(R.id.textView);
        Spanned text = (Spanned) textView.getText();
        assertTrue(text.getSpans(0, text.length(), URLSpan.class).length > 0);
        assertTrue(!activity.isFinishing());

        activity.findViewById(R.id.b_yes).performClick();

        assertEquals("personalized", storedConsent());
        assertOpensMain(activity);
    }

    @Test
    public void noStoresNonPersonalized()
    {
        ConsentActivity activity = Robolectric.setupActivity(ConsentActivity.class);
        activity.findViewById(R.id.b_no).performClick();

        assertEquals("non-personalized", storedConsent());
        assertOpensMain(activity);
    }

    @Test
    public void storedChoiceGoesStraightToMain()
    {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("consent", "non-personalized").commit();

        assertOpensMain(Robolectric.setupActivity(ConsentActivity.class));
    }
}
