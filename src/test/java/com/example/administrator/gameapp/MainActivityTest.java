/*
 * Checks the main screen: a balance of 120 is seeded in the "setting" preferences, the activity is
 * built through create, start and resume, and then the test reads the header, the hidden back
 * arrow, the toast from play_image_view_2 and the screen that imageView6 starts.
 */
package com.example.administrator.gameapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsBalanceAndOpensTheGame() {
        // commit writes synchronously and runs before the activity exists, so the "120" read back
        // can only come from this stored value.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE)
                .edit().putInt("balance", 120).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("120", text(activity, R.id.balance_text_view));
        assertEquals("Best Casino", text(activity, R.id.title_text_view));
        assertEquals(View.GONE, activity.findViewById(R.id.back_image_view).getVisibility());

        activity.findViewById(R.id.play_image_view_2).performClick();
        assertEquals("No enough coins", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.imageView6).performClick();
        // Robolectric does not launch the next screen; the activity's shadow keeps the Intent, and
        // its component names the class that was asked for.
        assertEquals(MegaLotteryActivity.class.getName(),
                ((ShadowActivity) Shadow.extract(activity)).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The other screen tests use this too; it throws ClassCastException if the id is not a
     * TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
