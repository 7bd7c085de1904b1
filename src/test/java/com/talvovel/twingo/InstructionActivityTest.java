/*
 * Checks that InstructionActivity loads its instruction page with the expected body text colour
 * and hands tapped links to a support mail instead of following them.
 */
package com.talvovel.twingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstructionActivityTest {

    @Test
    public void loadsThemedInstructionsAndLinksToSupportMail() throws Exception {
        Shows.install(null);
        InstructionActivity activity = Robolectric.buildActivity(InstructionActivity.class, Shows.intent(InstructionActivity.class)).setup().get();
        WebView webView = activity.findViewById(R.id.webtext);

        // The HTML handed to loadDataWithBaseURL, read back from the WebView's shadow.
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("body{color: #1E5AA0;"));
        assertTrue(page, page.contains("How to play"));

        // True means the client consumed the URL; the expected result is a mail intent rather than
        // the page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/help"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Twingo Support Request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
