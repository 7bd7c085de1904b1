/*
 * Checks the jargon screen's text built from the sample show: each phrase in bold with its
 * description, and malformed lines dropped.
 */
package com.talvovel.twingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JargonActivityTest {

    @Test
    public void showsEachPhraseInBoldWithItsDescription() throws Exception {
        Shows.install(null);
        JargonActivity activity = Robolectric.buildActivity(JargonActivity.class, Shows.intent(JargonActivity.class)).setup().get();
        TextView jargon = activity.findViewById(R.id.jargontext);
        Spanned text = (Spanned) jargon.getText();
        String shown = text.toString();

        // Each entry is its phrase, a newline, its description, then a blank line before the next
        // phrase.
        assertTrue(shown.startsWith("And the winner is\nSaid before each award.\n\nPlot twist\n"));
        int start = shown.indexOf("Plot twist");
        // Spans covering the phrase's first character; exactly one must be bold.
        StyleSpan[] bold = text.getSpans(start, start + 1, StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        // The bold span ends where the phrase ends, so the description stays plain.
        assertEquals(start + "Plot twist".length(), text.getSpanEnd(bold[0]));
        // The line without three tab-separated fields is left out.
        assertFalse(shown.contains("no tabs"));
    }
}
