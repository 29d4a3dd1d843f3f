/*
 * Tests the game-over result dialog and the ad flow of MainActivity, built on MainActivityTest's
 * round and timing helpers. Each test plays or loses a round up to the point under test. It then
 * checks the screenshot share, the way home, the one-time reward or the interstitial gap between
 * levels. Storage and FileProvider are prepared before each test, so the screenshot path can be
 * both written and turned into a content URI.
 */
package com.meltevel.trivally.activities;

import static com.meltevel.trivally.activities.MainActivityTest.answer;
import static com.meltevel.trivally.activities.MainActivityTest.click;
import static com.meltevel.trivally.activities.MainActivityTest.idle;
import static com.meltevel.trivally.activities.MainActivityTest.imageRes;
import static com.meltevel.trivally.activities.MainActivityTest.rightIndex;
import static com.meltevel.trivally.activities.MainActivityTest.startRound;
import static com.meltevel.trivally.activities.MainActivityTest.text;
import static com.meltevel.trivally.activities.MainActivityTest.visibility;
import static com.meltevel.trivally.activities.MainActivityTest.wrongIndex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.meltevel.trivally.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultDialogTest {

    @Before
    public void setUp() throws Exception {
        MainActivityTest.setUpPlayers();
        // On a device Pictures lies under the external storage root; Robolectric puts them apart.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps its roots in a static cache that outlives a test's storage folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so only reflection can reach it to clear it.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A round whose first answer is wrong, left at the game-over result dialog. */
    private static MainActivity lostRound() {
        MainActivity activity = startRound();
        answer(activity, wrongIndex(0));
        // answer waits 2500 ms past the tap and this adds 3000 ms, past the 5000 ms a miss needs
        // before the result shows.
        idle(3000);
        assertEquals(View.VISIBLE, visibility(activity, R.id.resultView));
        return activity;
    }

    private static void assertBackAtStart(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Going home starts StartActivity and finishes this activity.
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheResultScreenshotThenGoesHome() {
        MainActivity activity = lostRound();
        click(activity, R.id.shareResultButton);

        File screenshot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "screenshot/screen1.jpg");
        // The result screen is saved as a non-empty JPEG under Pictures/screenshot before the
        // share.
        assertTrue(screenshot.length() > 0);
        // The share goes through a chooser started for a result, wrapping an ACTION_SEND with the
        // text and a FileProvider URI for the screenshot.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("حمل لعبة المليون مجانا https://play.google.com/store/apps/details?id=com.meltevel.trivally",
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.meltevel.trivally.provider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/screenshot/screen1.jpg"));

        // Even a cancelled chooser returns home, so leaving does not depend on the share being
        // sent.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertBackAtStart(activity);
    }

    @Test
    public void homeLeavesTheGameFromPlayAndFromTheResult() {
        MainActivity playing = startRound();
        click(playing, R.id.closeBtnView);
        click(playing, R.id.homeView);
        assertBackAtStart(playing);

        MainActivity lost = lostRound();
        click(lost, R.id.backtoHomeButton);
        // From the result, home also hides the dialog before leaving.
        assertEquals(View.GONE, visibility(lost, R.id.resultView));
        assertBackAtStart(lost);
    }

    @Test
    public void rewardCountsTheQuestionOnceThenHidesItsButton() {
        MainActivity activity = lostRound();
        click(activity, R.id.ivReward);
        // The reward undoes the miss: the result closes, the first level's $100 is credited and
        // the round goes on at level 2.
        assertEquals(View.GONE, visibility(activity, R.id.resultView));
        assertEquals("$100", text(activity, R.id.scoreTextView));
        assertEquals(View.VISIBLE, visibility(activity, R.id.questionDialog));
        assertEquals(R.drawable.level2, imageRes(activity, R.id.questionDialogView));

        answer(activity, wrongIndex(1));
        idle(3000);
        assertEquals(View.VISIBLE, visibility(activity, R.id.resultView));
        assertEquals("$100", text(activity, R.id.scoreResultView));
        // After a second miss the reward button is hidden, so it works once a round, and the score
        // stays at $100.
        assertEquals(View.GONE, visibility(activity, R.id.ivReward));
    }

    @Test
    public void bannerShowsAndAnInterstitialComesBeforeQuestionFive() {
        MainActivity activity = startRound();
        assertEquals(View.VISIBLE, visibility(activity, R.id.adView));
        for (int level = 0; level < 3; level++) {
            answer(activity, rightIndex(level));
        }
        click(activity, R.id.closeBtnView);
        click(activity, MainActivityTest.ANSWERS[rightIndex(3)]);
        // At 2000 ms the fourth check is done but the level dialog is held back; it appears 250 ms
        // later with level 5, the gap in which the interstitial comes.
        idle(2000);
        assertEquals(View.GONE, visibility(activity, R.id.questionDialog));
        idle(250);
        assertEquals(View.VISIBLE, visibility(activity, R.id.questionDialog));
        assertEquals(R.drawable.level5, imageRes(activity, R.id.questionDialogView));
    }
}
