/*
 * Drives the StartGame activity under Robolectric against show folders laid into app storage. The
 * first test installs the sample show, checks the title and the theme colour on the background and
 * the play button, then taps each of the four buttons twice and expects exactly one screen,
 * carrying the show name, per button. It pauses and resumes the activity between buttons. The
 * second test writes three malformed or partial info and options pairs into a "Broken" show. For
 * each pair it builds four screens and checks the title on those that have one.
 */
package com.talvovel.twingo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

    @Test
    public void showsThemedTitleAndOpensEachScreenForTheShow() throws Exception {
        Shows.install(null);
        // setup() takes the activity through create, start and resume, so the views and click
        // listeners exist before the lookups below.
        ActivityController<StartGame> controller = Robolectric.buildActivity(StartGame.class, Shows.intent(StartGame.class)).setup();
        StartGame activity = controller.get();
        // The sample show's first theme colour is expected both as the plain background and as two
        // of the play button's gradient stops.
        int theme1 = Color.rgb(30, 90, 160);

        assertEquals("Sample Show Bingo", ((TextView) activity.findViewById(R.id.game_title)).getText().toString());
        assertEquals(theme1, ((ColorDrawable) activity.findViewById(R.id.initialview).getBackground()).getColor());
        // getCurrent() picks the drawable for the button's present state, in case the background
        // is a state list.
        GradientDrawable play = (GradientDrawable) activity.findViewById(R.id.playgame).getBackground().getCurrent();
        assertArrayEquals(new int[]{theme1, theme1, Color.WHITE}, play.getColors());

        int[] buttons = {R.id.instructions, R.id.jargon, R.id.options, R.id.playgame};
        Class<?>[] screens = {InstructionActivity.class, JargonActivity.class, OptionsActivity.class, GameCard.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // A second tap before the screen returns opens nothing more.
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the oldest queued intent off the queue, so the null
            // check that follows proves the second tap queued nothing.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(Shows.SAMPLE, started.getStringExtra("show_name"));
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
            // Pausing and resuming stands in for coming back from the opened screen. The tap guard
            // must clear here, or the next button's first tap would start nothing and its lookup
            // would give null.
            controller.pause().resume();
        }
    }

    @Test
    public void everyScreenOpensAShowWithBrokenInfoOrOptionsUnthemed() throws Exception {
        // Only the info file is written into this folder. The options go to app file storage, so
        // the screens get no other show files.
        File show = new File(Shows.twingoDir(), "Broken");
        show.mkdirs();
        // game info, options, the title shown
        String[][] broken = {
                {"not json", "not json", "Broken"},
                {"{\"twingogameinfo\": {\"ShowText\": \"Broken Bingo\"}}", "{}", "Broken Bingo"},
                {"{\"twingogameinfo\": {\"Themes\": [{\"Theme1\": {\"red\": \"1\", \"green\": \"2\", \"blue\": \"3\"}}]}}",
                        "{\"theme\": \"Theme3\"}", "Broken"}};
        List<Class<? extends Activity>> screens = Arrays.<Class<? extends Activity>>asList(
                StartGame.class, InstructionActivity.class, JargonActivity.class, BingoActivity.class);
        // The cases are: nothing parses, so the title falls back to the folder name; a ShowText
        // with empty options gives "Broken Bingo"; options that name Theme3 when only Theme1
        // exists still give the folder name.
        for (String[] files : broken) {
            Files.write(new File(show, "twingogameinfo.txt").toPath(), files[0].getBytes());
            // The options file is named "Twingo" plus the show name plus "options" and holds one
            // serialized String. Mode 0 is private, and each case overwrites the last.
            ObjectOutputStream options = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput("TwingoBrokenoptions", 0));
            options.writeObject(files[1]);
            options.close();
            for (Class<? extends Activity> screen : screens) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("show_name", "Broken");
                TextView title = Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.game_title);
                // Not every screen's layout has a game_title. For those, building the screen
                // without an exception is the whole check.
                if (title != null) {
                    assertEquals(files[2], title.getText().toString());
                }
            }
        }
    }
}
