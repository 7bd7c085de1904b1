/*
 * Checks that choices made in OptionsActivity are saved at once and picked up by StartGame when it
 * resumes, and that a show without options shows the defaults.
 */
package com.talvovel.twingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    /**
     * The index-th button of a radio group; index 1 is the second choice, e.g. Theme2, as the
     * saved JSON confirms.
     */
    private static RadioButton button(OptionsActivity activity, int group, int index) {
        return (RadioButton) ((RadioGroup) activity.findViewById(group)).getChildAt(index);
    }

    @Test
    public void chosenOptionsRethemeTheStartScreen() throws Exception {
        Shows.install(null);
        ActivityController<StartGame> start = Robolectric.buildActivity(StartGame.class, Shows.intent(StartGame.class)).setup();
        // The options button's intent is used below to build the options screen.
        start.get().findViewById(R.id.options).performClick();
        // Pausing now and resuming later mimics leaving for options and coming back.
        start.pause();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class,
                shadowOf(start.get()).getNextStartedActivity()).setup().get();

        button(options, R.id.themegroup, 1).performClick();
        button(options, R.id.daubergroup, 1).performClick();
        ((CheckBox) options.findViewById(R.id.sound)).performClick();
        start.resume();

        // The Theme2 background colour, which must be in place once the start screen resumes.
        assertEquals(Color.rgb(200, 40, 90), ((ColorDrawable) start.get().findViewById(R.id.initialview).getBackground()).getColor());
        assertEquals("{\"theme\":\"Theme2\",\"dauber\":\"Dauber 2\",\"sound\":\"0\"}",
                OptionsActivity.readOptions(options, Shows.SAMPLE).toString());
    }

    @Test
    public void withoutAnOptionsFileTheDefaultsAreShown() throws Exception {
        // No Shows.install here, so there is no options file and readOptions gives an empty
        // object.
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, Shows.intent(OptionsActivity.class)).setup().get();
        assertTrue(button(options, R.id.themegroup, 0).isChecked());
        assertTrue(button(options, R.id.daubergroup, 0).isChecked());
        assertTrue(((CheckBox) options.findViewById(R.id.sound)).isChecked());
    }
}
