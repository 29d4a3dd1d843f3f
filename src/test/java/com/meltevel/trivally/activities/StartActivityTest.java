/*
 * Tests the launcher: what it loads and plays on opening, the round it builds on start, its share
 * and mute buttons, and the launch counting that decides when the Play in-app review is asked for.
 * The review tests read the same preference file the app uses. One of them swaps in the review
 * library's fake manager through a Robolectric shadow, so that the flow can complete. Players get
 * the same ten-minute tracks as in MainActivityTest.
 */
package com.meltevel.trivally.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.meltevel.trivally.R;
import com.meltevel.trivally.constants.AppData;
import com.meltevel.trivally.models.Question;
import com.meltevel.trivally.utils.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        MainActivityTest.setUpPlayers();
    }

    private static StartActivity open() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void opensWithItsFontQuestionBankMusicAndPermissions() throws Exception {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();

        TextView startText = activity.findViewById(R.id.startText);
        ShadowLegacyTypeface font = Shadow.extract(startText.getTypeface());
        // The shadow typeface records the asset path it was created from, which serves as the font
        // check.
        assertEquals("fonts/DroidKufi-Bold.ttf", font.getFontDescription().getFamilyName());

        // easy, medium and hard hold the file's three arrays in order, right answers parsed
        JSONArray bank = new JSONArray(activity.loadJSONFromAsset());
        List<ArrayList<Question>> levels = Arrays.asList(activity.easyData, activity.mediumData, activity.hardData);
        for (int level = 0; level < 3; level++) {
            JSONArray items = bank.getJSONArray(level);
            assertEquals(items.length(), levels.get(level).size());
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Question question = levels.get(level).get(i);
                assertEquals(item.getString("quest"), question.getQuest());
                assertEquals(item.getString("answer4"), question.getAnswer4());
                // rightanswer is stored as text and must come out as the matching int.
                assertEquals(Integer.parseInt(item.getString("rightanswer")), question.getRightanswer());
            }
        }

        MediaPlayer music = activity.mediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
        // The launcher music starts at once and loops.
        assertTrue(music.isLooping());
        // Read and write storage permissions are requested on opening.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // a pause without a stop, as under the permission dialog, keeps the one player going
        controller.pause().resume();
        // The same player object after resume shows that a pause alone neither releases nor
        // rebuilds it.
        assertSame(music, activity.mediaPlayer);

        controller.pause().stop();
        // A stop releases the player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void startBuildsARoundOfFiveQuestionsALevelAndOpensTheGame() {
        StartActivity activity = open();
        activity.findViewById(R.id.startView).performClick();

        ArrayList<Question> round = AppData.getInstance().questionData;
        assertEquals(15, round.size());
        // Fifteen distinct objects; with no equals override on Question this compares identity, so
        // no bank entry is picked twice.
        assertEquals(15, new HashSet<>(round).size());
        for (int i = 0; i < 15; i++) {
            // Indices 0 to 4 come from easy, 5 to 9 from medium and 10 to 14 from hard.
            ArrayList<Question> level = i < 5 ? activity.easyData : i < 10 ? activity.mediumData : activity.hardData;
            assertTrue("question " + i, level.contains(round.get(i)));
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Starting the game also finishes the launcher.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheShareText() {
        StartActivity activity = open();
        activity.findViewById(R.id.shareView).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // Unlike the result share, this one sends the text directly, with no chooser.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("حمل لعبة المليون مجانا https://play.google.com/store/apps/details?id=com.meltevel.trivally",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void muteTogglesIconBackgroundAndVolume() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        ImageView icon = activity.findViewById(R.id.audioImageView);
        activity.audioView.performClick();
        assertEquals(R.drawable.ic_mute, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNull(activity.audioView.getBackground());
        assertEquals(0f, shadowOf(activity.mediaPlayer).getLeftVolume(), 0f);
        // the music that starts again after a stop, e.g. back from sharing, stays muted
        controller.pause().stop().restart().start().resume();
        // The mute state outlives the player: the one started after the restart also reads volume
        // 0.
        assertEquals(0f, shadowOf(activity.mediaPlayer).getLeftVolume(), 0f);

        activity.audioView.performClick();
        assertEquals(R.drawable.ic_sound, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.rounded_corner, shadowOf(activity.audioView.getBackground()).getCreatedFromResId());
        // Unmuting sets volume 1 again, the full volume set at creation.
        assertEquals(1f, shadowOf(activity.mediaPlayer).getLeftVolume(), 0f);
    }

    private static SharedPreferences reviewPreferences() {
        // The file named by AppData.preferenceName, opened directly to read the stored count.
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppData.preferenceName, Context.MODE_PRIVATE);
    }

    @Test
    public void launchesCountUpToTheReviewIntervalAndStayDueUntilReset() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences preferences = new Preferences();
        for (int launch = 0; launch < AppData.inAppReviewInterval; launch++) {
            // Each check while not due counts one, so with an interval of five, five checks return
            // false.
            assertFalse(preferences.canShowInAppReview(context));
        }
        assertTrue(preferences.canShowInAppReview(context));
        // Once due, it stays due on every check until reset.
        assertTrue(preferences.canShowInAppReview(context));
        preferences.resetAppReviewCount(context);
        assertFalse(preferences.canShowInAppReview(context));

        open();
        // From the reset, one check and one launch leave 2, so opening the activity makes one
        // check.
        assertEquals(2, reviewPreferences().getInt(AppData.inAppReviewKey, -1));
    }

    @Test
    public void aDueReviewThatFailsWithoutThePlayStoreStaysDue() {
        reviewPreferences().edit().putInt(AppData.inAppReviewKey, AppData.inAppReviewInterval).commit();
        open();
        // Robolectric has no Play Store, so the real review flow fails; the count stays at the
        // interval and the review is still due at the next launch.
        assertEquals(AppData.inAppReviewInterval, reviewPreferences().getInt(AppData.inAppReviewKey, -1));
    }

    /** Hands the activity the review library's own fake manager, whose flow completes. */
    @Implements(ReviewManagerFactory.class)
    public static class CompletingReviewManagerFactory {
        /**
         * Replaces the static factory method in the test that names this shadow, so the activity
         * gets the fake manager.
         */
        @Implementation
        public static ReviewManager create(Context context) {
            return new FakeReviewManager(context);
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument the review library, which is not part of
     * the Android framework, so that the shadow can take effect.
     */
    @Test
    @Config(shadows = CompletingReviewManagerFactory.class, instrumentedPackages = "com.google.android.play.core.review")
    public void aDueReviewIsResetWhenTheFlowCompletes() {
        reviewPreferences().edit().putInt(AppData.inAppReviewKey, AppData.inAppReviewInterval).commit();
        open();
        // A completed flow resets the stored count to 0.
        assertEquals(0, reviewPreferences().getInt(AppData.inAppReviewKey, -1));
    }
}
