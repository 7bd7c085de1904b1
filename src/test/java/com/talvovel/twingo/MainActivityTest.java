/*
 * Runs MainActivity on the installed sample show. The cover flow gets one cover a show folder and
 * opens StartGame for the tapped one. The push area shows the saved push, then each broadcast one.
 */
package com.talvovel.twingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The bitmap a cover view's image shows.
     */
    private static Bitmap cover(View item) {
        return ((BitmapDrawable) ((ImageView) item.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    @Test
    public void showsOneCoverAShowAndOpensTheTappedShow() throws Exception {
        // A second, empty show folder next to SampleShow makes two covers.
        new File(Shows.install(null), "AnotherShow").mkdirs();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FeatureCoverFlow coverFlow = activity.findViewById(R.id.coverflow);
        // Lets the cover flow lay out its children.
        shadowOf(Looper.getMainLooper()).idle();

        // Both the adapter and the laid-out flow hold two items.
        assertEquals(2, coverFlow.getAdapter().getCount());
        assertEquals(2, coverFlow.getChildCount());
        // The 60 x 90 background is decoded at half size; a recycled view gets its new position's cover.
        assertEquals(30, cover(coverFlow.getChildAt(1)).getWidth());
        assertSame(cover(coverFlow.getChildAt(0)), cover(coverFlow.getAdapter().getView(0, coverFlow.getChildAt(1), coverFlow)));
        // Position 1 is SampleShow, since the folders are sorted and AnotherShow comes first.
        coverFlow.performItemClick(coverFlow.getChildAt(1), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartGame.class.getName(), started.getComponent().getClassName());
        assertEquals("SampleShow", started.getStringExtra("show_name"));
    }

    @Test
    public void showsTheLastPushThenEachNewOne() throws Exception {
        // Writes the push in the form readLastPush expects: one serialized String of JSON.
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(Shows.install(null), "pushprops.txt")));
        oos.writeObject("{\"title\": \"Tonight\", \"message\": \"New show at 8\"}");
        oos.close();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView message = activity.findViewById(R.id.pushmessage);
        TextView link = activity.findViewById(R.id.pushlink);
        assertEquals("Tonight\nNew show at 8", message.getText().toString());
        // This push has no link, so the link view is hidden.
        assertEquals(View.GONE, link.getVisibility());

        // A push with a link, carrying the extras the receiver registered in onResume reads.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("push-event")
                .putExtra("title", "Finale").putExtra("message", "Play along")
                .putExtra("linktext", "Watch").putExtra("linkurl", "https://example.org/finale"));
        // Delivers the broadcast on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Finale\nPlay along", message.getText().toString());
        assertEquals("Watch", link.getText().toString());
        link.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/finale", opened.getDataString());
    }
}
