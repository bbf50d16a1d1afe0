/*
 * Covers MainActivity's picker result and its back-press prompt. The prompt's state is kept as
 * rateCount in the default shared preferences, so the count persists between activities. A Rate
 * click opens the store page. After the prompt has been offered, a back press finishes the
 * activity at once; Cancel stays and Exit leaves.
 */
package dd.any.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aUriWithNoPathShowsAToast() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // An http URI has no local file path, so a toast is shown instead of the crop screen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("http://example.com/clip.mp4")));
        assertEquals("This video can't be opened", ShadowToast.getTextOfLatestToast());
        // Nothing was started after the picker
        assertEquals(pick, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rateOpensTheStorePageAndEndsThePrompts() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The first back press with count 0 shows the prompt and does not finish the activity.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());

        dialog.findViewById(R.id.rlRate).performClick();
        // Rate starts a market URI built from the app's package and closes the dialog.
        assertEquals("market://details?id=dd.any.cropvideo", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        // Count 2 is even, but the prompt is not offered again
        main.onBackPressed();
        main.onBackPressed();
        // The single dialog is still the only one shown after the two further presses.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(main.isFinishing());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt("rateCount", 0));
    }

    @Test
    public void cancelStaysOddCountsLeaveAtOnceAndExitLeaves() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onBackPressed();
        // Cancel closes the prompt and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The prompt counted, so the next back press leaves at once
        main.onBackPressed();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(main.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Two back presses leave the count at 2.
        assertEquals(2, prefs.getInt("rateCount", 0));

        // This activity reads the same stored count of 2, so its back press brings the prompt up
        // again, and Exit finishes it.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlExit).performClick();
        assertTrue(again.isFinishing());
    }
}
