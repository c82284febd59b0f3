/*
 * Plays the Mega Lottery screen through its views. The 25-tile field is stored as field_data_N
 * ints in the "settings" preferences, while coins live in the separate "setting" file. The helpers
 * seed tiles, read the drawable resource an ImageView shows, count full hearts and click tiles by
 * index. The tests follow a round to its payout and delayed reset, check each reward, rebuild a
 * round that was left halfway, and use the header buttons.
 */
package com.example.administrator.gameapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MegaLotteryActivityTest {
    private static final int[] LIVES = {R.id.live_image_view_1, R.id.live_image_view_2,
            R.id.live_image_view_3, R.id.live_image_view_4, R.id.live_image_view_5};

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Saves the first tiles of the field, as a round left them. */
    private static void saveField(int... values) {
        // Only the keys field_data_0 to field_data_(n-1) are written, synchronously, before the
        // test builds the activity that reads them.
        SharedPreferences.Editor editor = prefs("settings").edit();
        for (int i = 0; i < values.length; i++) editor.putInt("field_data_" + i, values[i]);
        editor.commit();
    }

    private static int shown(ImageView view) {
        return ((ShadowDrawable) Shadow.extract(view.getDrawable())).getCreatedFromResId();
    }

    private static int hearts(MegaLotteryActivity game) {
        int full = 0;
        for (int id : LIVES) if (shown(game.findViewById(id)) == R.drawable.life_full) full++;
        return full;
    }

    private static void tap(MegaLotteryActivity game, int... tiles) {
        for (int tile : tiles) game.getGameFieldImageViews().get(tile).performClick();
    }

    @Test
    public void roundRevealsTakesLivesPaysAndResets() {
        // Tiles 0, 1 and 3 hold fruit 4, tile 2 holds fruit 1 and tile 4 holds fruit 0. Three of
        // fruit 4 pay 200 in the reward table, which is the balance expected after the fifth tap.
        saveField(4, 4, 1, 4, 0);
        MegaLotteryActivity game = Robolectric.setupActivity(MegaLotteryActivity.class);
        ImageView first = game.getGameFieldImageViews().get(0);
        assertEquals(R.drawable.bt_game, shown(first));
        assertEquals(5, hearts(game));

        tap(game, 0);
        // The first tap on a tile shows its fruit (value 4 is bt_clubnika) and costs one heart;
        // tapping the same tile again costs nothing.
        assertEquals(R.drawable.bt_clubnika, shown(first));
        assertEquals(4, hearts(game));
        tap(game, 0);
        assertEquals(4, hearts(game));

        tap(game, 1, 2, 3);
        // No balance was seeded, so "0" shows that four taps pay nothing yet.
        assertEquals("0", MainActivityTest.text(game, R.id.balance_text_view));
        // Copied because the reset may refill the same array; the copy keeps the old values to
        // compare against.
        int[] field = game.getFieldData().clone();
        tap(game, 4);
        assertEquals(0, hearts(game));
        assertEquals("200", MainActivityTest.text(game, R.id.balance_text_view));

        // The reset after the fifth tap is posted for later, and running the main looper for one
        // second lets it happen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 0; i < 25; i++) {
            ImageView tile = game.getGameFieldImageViews().get(i);
            assertEquals(R.drawable.bt_game, shown(tile));
            // Every tile must get a value unlike the one it had, and its tag must mirror the new
            // value.
            assertNotEquals(field[i], game.getFieldData()[i]);
            assertEquals(game.getFieldData()[i], tile.getTag());
        }
        assertEquals(5, hearts(game));
        assertArrayEquals(new int[] {-1, -1, -1, -1, -1}, game.getPressedIndex());
        assertEquals(0, game.getTapCount());
    }

    @Test
    public void rewardTable() {
        // {fruit, how many of it among the five taps, reward}
        int[][] cases = {{0, 3, 30}, {0, 4, 60}, {0, 5, 120}, {1, 3, 50}, {1, 4, 80}, {1, 5, 150},
                {2, 3, 20}, {2, 4, 50}, {2, 5, 100}, {3, 3, 100}, {3, 4, 180}, {3, 5, 220},
                {4, 3, 200}, {4, 4, 300}, {4, 5, 500}, {0, 2, 0}};
        for (int[] c : cases) {
            int[] field = new int[5];
            // The first c[1] tiles get fruit c[0], and each later tile i gets (c[0] + i) % 5,
            // which differs from c[0] because i lies between 1 and 4. For {1, 3, 50} the field is
            // 1, 1, 1, 4, 0.
            for (int i = 0; i < 5; i++) field[i] = i < c[1] ? c[0] : (c[0] + i) % 5;
            saveField(field);
            int before = prefs("setting").getInt("balance", 0);
            tap(Robolectric.setupActivity(MegaLotteryActivity.class), 0, 1, 2, 3, 4);
            assertEquals(Arrays.toString(c), c[2], prefs("setting").getInt("balance", 0) - before);
            // Lets this round's delayed reset run now rather than while a later case is playing.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    @Test
    public void leftRoundComesBack() {
        prefs("setting").edit().putInt("balance", 70).commit();
        ActivityController<MegaLotteryActivity> left =
                Robolectric.buildActivity(MegaLotteryActivity.class).setup();
        tap(left.get(), 7, 12);
        int seventh = shown(left.get().getGameFieldImageViews().get(7));
        int twelfth = shown(left.get().getGameFieldImageViews().get(12));
        // The activity built next gets no saved Bundle, so the taps, hearts and tap order must
        // come back from stored data.
        left.pause().stop().destroy();

        MegaLotteryActivity game = Robolectric.setupActivity(MegaLotteryActivity.class);
        assertEquals(seventh, shown(game.getGameFieldImageViews().get(7)));
        assertEquals(twelfth, shown(game.getGameFieldImageViews().get(12)));
        assertEquals(R.drawable.bt_game, shown(game.getGameFieldImageViews().get(0)));
        // Two taps cost two of the five hearts, leaving 5 - 2 = 3.
        assertEquals(3, hearts(game));
        // The pressed indexes keep the order of the taps, and the unused slots hold -1.
        assertArrayEquals(new int[] {7, 12, -1, -1, -1}, game.getPressedIndex());
        assertEquals(2, game.getTapCount());
        assertEquals("70", MainActivityTest.text(game, R.id.balance_text_view));
    }

    @Test
    public void headerInfoAndBack() {
        MegaLotteryActivity game = Robolectric.setupActivity(MegaLotteryActivity.class);
        assertEquals("Mega Lottery", MainActivityTest.text(game, R.id.title_text_view));

        game.findViewById(R.id.info_image_view).performClick();
        game.getFragmentManager().executePendingTransactions();
        DialogFragment info = (DialogFragment) game.getFragmentManager().findFragmentByTag("info");
        assertTrue(info instanceof InfoDialog);
        Dialog dialog = info.getDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.close_image_view).performClick();
        assertFalse(dialog.isShowing());

        game.findViewById(R.id.back_image_view).performClick();
        assertTrue(game.isFinishing());
    }
}
