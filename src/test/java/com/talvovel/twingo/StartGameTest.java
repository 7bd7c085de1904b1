package com.talvovel.twingo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

    @Test
    public void showsThemedTitleAndOpensEachScreenForTheShow() throws Exception {
        Shows.install(null);
        ActivityController<StartGame> controller = Robolectric.buildActivity(StartGame.class, Shows.intent(StartGame.class)).setup();
        StartGame activity = controller.get();
        int theme1 = Color.rgb(30, 90, 160);

        assertEquals("Sample Show Bingo", ((TextView) activity.findViewById(R.id.game_title)).getText().toString());
        assertEquals(theme1, ((ColorDrawable) activity.findViewById(R.id.initialview).getBackground()).getColor());
        GradientDrawable play = (GradientDrawable) activity.findViewById(R.id.playgame).getBackground().getCurrent();
        assertArrayEquals(new int[]{theme1, theme1, Color.WHITE}, play.getColors());

        int[] buttons = {R.id.instructions, R.id.jargon, R.id.options, R.id.playgame};
        Class<?>[] screens = {InstructionActivity.class, JargonActivity.class, OptionsActivity.class, GameCard.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // A second tap before the screen returns opens nothing more.
            activity.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(Shows.SAMPLE, started.getStringExtra("show_name"));
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
            controller.pause().resume();
        }
    }
}
