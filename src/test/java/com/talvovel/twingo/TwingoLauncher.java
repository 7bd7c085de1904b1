/*
 * Installs the show folders named by the shows system property, or the sample show when it is
 * unset or empty. It then starts MainActivity and renders its window to a PNG. Finally it prints
 * the name of each cover in the cover flow and the text of each visible, non-empty TextView,
 * depth-first in child order.
 */
package com.talvovel.twingo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: mvn -q test -Dtest=TwingoLauncher [-Dshows=DIR]. Robolectric is the device: the show
 * folders of DIR (default the sample show) are laid into the app's storage, MainActivity is
 * started, its screen is saved to target/screen.png and the texts shown are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwingoLauncher {

    @Test
    public void start() throws Exception {
        Shows.install(System.getProperty("shows"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs whatever was posted to the main thread during setup, so the drawn screen and the
        // adapter reflect it.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The decor view's size comes from the layout pass in setupActivity on Robolectric's
        // default display.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Twingo started: target/screen.png");
        FeatureCoverFlow covers = activity.findViewById(R.id.coverflow);
        for (int i = 0; i < covers.getAdapter().getCount(); i++) {
            // Each adapter item is cast to Movie; an item of any other type throws here.
            System.out.println("Show: " + ((Movie) covers.getAdapter().getItem(i)).getName());
        }
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // Buttons are TextViews, so their labels print too. Hidden views and empty texts are
        // skipped, and recursion goes only into ViewGroups.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
