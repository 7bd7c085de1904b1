/*
 * Drives GameCard and BingoActivity through Robolectric on the installed sample show. Squares are
 * tapped by index through the card's row layouts, and each bingo is detected by the intent
 * GameCard starts. That intent then builds the BingoActivity that is checked for sharing,
 * animation frames and sound.
 */
package com.talvovel.twingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Native graphics mode draws real pixels, which the card's PNG needs to have content and the frame
 * colour checks need to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameCardTest {

    /**
     * Maps a square index to its position: 17 is row 17 / 5 = 3, column 17 % 5 = 2.
     */
    private static void tap(GameCard card, int... squares) {
        LinearLayout rows = card.findViewById(R.id.card);
        for (int square : squares) {
            ((LinearLayout) rows.getChildAt(square / 5)).getChildAt(square % 5).performClick();
        }
    }

    private static GameCard newCard() throws Exception {
        Shows.install(null);
        // visible() attaches the window so the card is laid out and has a size to draw.
        return Robolectric.buildActivity(GameCard.class, Shows.intent(GameCard.class)).setup().visible().get();
    }

    /** The device's player knows the show's bingo sound. */
    private static ActivityController<BingoActivity> bingoScreen(Intent intent) {
        // Registers the show's sound with a 1000 ms duration and no preparation delay so the
        // shadow player can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(Shows.twingoDir(), "SampleShow/twingo-bingo.aac").getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return Robolectric.buildActivity(BingoActivity.class, intent).setup();
    }

    @Test
    public void aFullRowStartsTheBingoScreenWhichSharesTheCard() throws Exception {
        GameCard card = newCard();
        // Square 3 is tapped twice, daubed then undaubed, leaving row 0 with only 0, 1, 2 and 4
        // daubed.
        tap(card, 0, 1, 2, 3, 3, 4);
        assertNull("four daubs and an undaubed square are no bingo", shadowOf(card).getNextStartedActivity());
        // Daubing 3 again completes row 0.
        tap(card, 3);
        Intent bingo = shadowOf(card).getNextStartedActivity();
        assertEquals(BingoActivity.class.getName(), bingo.getComponent().getClassName());
        assertEquals(Shows.SAMPLE, bingo.getStringExtra("show_name"));
        assertTrue(new File(bingo.getStringExtra("share_path")).length() > 0);

        // The bingo intent itself builds the next screen, so its extras are what BingoActivity
        // reads.
        BingoActivity screen = bingoScreen(bingo).get();
        screen.findViewById(R.id.sharebingo).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I got a Twingo bingo!", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is a content URI from the app's FileProvider, not a file path.
        assertEquals("content", image.getScheme());
        assertEquals("com.talvovel.twingo.fileprovider", image.getAuthority());
    }

    @Test
    public void aColumnOrADiagonalIsABingo() throws Exception {
        GameCard card = newCard();
        // Indexes 2, 7, 12, 17, 22 are column 2.
        tap(card, 2, 7, 12, 17, 22);
        assertEquals(BingoActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        card = newCard();
        // Indexes 4, 8, 12, 16, 20 are the anti-diagonal, i*5 + 4 - i.
        tap(card, 4, 8, 12, 16, 20);
        assertEquals(BingoActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBingoScreenCyclesTheShowsAnimationFrames() throws Exception {
        Shows.install(null);
        ActivityController<BingoActivity> controller = bingoScreen(Shows.intent(BingoActivity.class));
        BingoActivity screen = controller.get();
        ImageView animation = screen.findViewById(R.id.animation);
        Set<Integer> shown = new HashSet<Integer>();
        // Polls at most 40 times, 50 ms apart, about 2 s in all, stopping once two different
        // frames are seen.
        for (int i = 0; i < 40 && shown.size() < 2; i++) {
            Thread.sleep(50);
            // Runs the frame changes posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (animation.getDrawable() != null) {
                Bitmap frame = ((BitmapDrawable) animation.getDrawable()).getBitmap();
                // A frame's top-left pixel tells the frames apart; the sample frames are red and
                // blue.
                shown.add(frame.getPixel(0, 0));
            }
        }
        assertTrue(shown.contains(Color.RED) && shown.contains(Color.BLUE));
        assertTrue(screen.mp.isPlaying() && screen.mp.isLooping());
        // Leaving the screen and coming back plays the sound again, under a device's player rules.
        shadowOf(screen.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Pause, stop, restart, start and resume: the whole path of leaving and returning to the
        // screen.
        controller.pause().stop().restart().start().resume();
        assertTrue(screen.mp.isPlaying());
    }

    @Test
    public void withSoundOffTheBingoScreenIsSilent() throws Exception {
        Shows.install(null);
        // Sound starts checked, so one click turns it off.
        Robolectric.buildActivity(OptionsActivity.class, Shows.intent(OptionsActivity.class)).setup().get()
                .findViewById(R.id.sound).performClick();
        // With sound off the bingo screen creates no player at all.
        assertNull(bingoScreen(Shows.intent(BingoActivity.class)).get().mp);
    }
}
