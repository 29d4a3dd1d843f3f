/*
 * Drives MainActivity end to end under Robolectric's paused main looper. Each test opens a round
 * the way a player does, so StartActivity fills AppData's questions, then advances the clock by
 * set amounts to reach the answer check, the next level dialog or the game-over result. Helpers
 * map a question's 1-based right answer onto the four answer views, and read visibility, text and
 * the resource a drawable came from; ResultDialogTest reuses these static helpers. The timings
 * rest on delays the tests pin: 2000 ms from a tap to the check, and 3000 ms more to the result
 * after a miss.
 */
package com.meltevel.trivally.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltevel.trivally.R;
import com.meltevel.trivally.constants.AppData;
import com.meltevel.trivally.models.Question;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Answer views in order of answer number, so index rightanswer − 1 picks the view for a
     * question's right answer.
     */
    static final int[] ANSWERS = {R.id.answeroneTextView, R.id.answersecondTextView, R.id.answerthirdTextView, R.id.answerfourTextView};

    /**
     * Ten-minute tracks, as a looping player with a short track makes Robolectric's clock crawl, and
     * full volume at creation, as on a device.
     */
    static void setUpPlayers() {
        // A duration of 600000 ms and a preparation delay of 0, so preparing completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> player.setVolume(1, 1));
    }

    @Before
    public void setUp() {
        // These are static shadow settings, so each test class that builds players applies them
        // from its own @Before.
        setUpPlayers();
    }

    /** A round as a player starts it: the launcher, then its start button. */
    static MainActivity startRound() {
        // setup runs the lifecycle through resume, so StartActivity has its bank before the click;
        // the click fills AppData.questionData and records the intent that MainActivity is built
        // with.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.startView).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task that falls due; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int rightIndex(int level) {
        // Turns the stored 1-based number into an ANSWERS index: rightanswer 3 gives 2, the third
        // answer view.
        return AppData.getInstance().questionData.get(level).getRightanswer() - 1;
    }

    static int wrongIndex(int level) {
        // The next slot round the ring, which is never the right one: right index 3 gives (3 + 1)
        // % 4 = 0.
        return (rightIndex(level) + 1) % 4;
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the tasks a click posts with no delay, so assertions see their effect.
        idle(0);
    }

    /** Closes the level dialog, taps an answer and waits for the check (and a level 4/9 ad). */
    static void answer(MainActivity activity, int index) {
        click(activity, R.id.closeBtnView);
        click(activity, ANSWERS[index]);
        // 2500 ms covers the 2000 ms check and the further 250 ms after which the level dialog
        // returns past an interstitial, as ResultDialogTest measures.
        idle(2500);
    }

    static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int drawableRes(Drawable drawable) {
        // The resource id the shadow recorded when the drawable was inflated, so backgrounds and
        // icons can be compared by resource.
        return shadowOf(drawable).getCreatedFromResId();
    }

    static int imageRes(MainActivity activity, int id) {
        return drawableRes(((ImageView) activity.findViewById(id)).getDrawable());
    }

    @Test
    public void levelDialogThenQuestionMusicAndTimer() {
        MainActivity activity = startRound();
        // The round opens on the level dialog with the first level's image, before any question
        // shows.
        assertEquals(View.VISIBLE, visibility(activity, R.id.questionDialog));
        assertEquals(R.drawable.level1, imageRes(activity, R.id.questionDialogView));

        click(activity, R.id.closeBtnView);
        Question question = AppData.getInstance().questionData.get(0);
        assertEquals(View.GONE, visibility(activity, R.id.questionDialog));
        assertEquals(question.getQuest(), text(activity, R.id.questionView));
        // Each answer text carries its number and a colon ahead of the answer.
        assertEquals("1: " + question.getAnswer1(), text(activity, R.id.answeroneTextView));
        assertEquals("4: " + question.getAnswer4(), text(activity, R.id.answerfourTextView));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.background_mediaPlayer).getState());
        // The countdown reads 39 as soon as the question shows.
        assertEquals("39", text(activity, R.id.timerText));
    }

    @Test
    public void rightAnswerScoresAndWrongAnswerEndsTheGame() {
        MainActivity activity = startRound();
        click(activity, R.id.closeBtnView);
        int right = rightIndex(0);
        click(activity, ANSWERS[right]);
        // Right after the tap the chosen answer shows as selected and all four answers are
        // disabled.
        assertEquals(R.drawable.ic_selanswer, drawableRes(activity.findViewById(ANSWERS[right]).getBackground()));
        for (int id : ANSWERS) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
        idle(2000);
        assertEquals(R.drawable.right_answer, drawableRes(activity.findViewById(ANSWERS[right]).getBackground()));
        // $100 is scoreLists[0], the prize for clearing the first level.
        assertEquals("$100", text(activity, R.id.scoreTextView));
        assertEquals(View.VISIBLE, visibility(activity, R.id.questionDialog));
        assertEquals(R.drawable.level2, imageRes(activity, R.id.questionDialogView));

        click(activity, R.id.closeBtnView);
        click(activity, ANSWERS[wrongIndex(1)]);
        idle(2000);
        // After a miss the check still marks the right answer, and the result waits another 3000
        // ms.
        assertEquals(R.drawable.right_answer, drawableRes(activity.findViewById(ANSWERS[rightIndex(1)]).getBackground()));
        assertEquals(View.GONE, visibility(activity, R.id.resultView));
        idle(3000);
        assertEquals(View.VISIBLE, visibility(activity, R.id.resultView));
        assertEquals("انتهت اللعبة مجموع ما ربحت:", text(activity, R.id.gameEndTextView));
        // The result keeps the $100 already won, not the second level's $200.
        assertEquals("$100", text(activity, R.id.scoreResultView));
    }

    @Test
    public void theClockStopsOnceARightAnswerIsTappedUntilTheNextQuestion() {
        MainActivity activity = startRound();
        click(activity, R.id.closeBtnView);
        // The timer test sees the game end at 40000 ms, so at 39000 ms the round is one second
        // short and the tap still counts; the 60000 ms that follow would time out any clock still
        // running.
        idle(39000);
        click(activity, ANSWERS[rightIndex(0)]);
        idle(60000);
        assertEquals(View.VISIBLE, visibility(activity, R.id.questionDialog));
        assertEquals(View.GONE, visibility(activity, R.id.resultView));
    }

    @Test
    public void timerCountsDownAndEndsTheGame() {
        MainActivity activity = startRound();
        click(activity, R.id.closeBtnView);
        idle(1000);
        assertEquals("38", text(activity, R.id.timerText));
        ShadowCanvas.ArcPaintHistoryEvent arc = drawnArc(activity);
        // The sweeps fit 9 degrees for each second gone from a count of 40: showing 38 gives 9 ×
        // (40 − 38) = 18, showing 9 gives 9 × 31 = 279.
        assertEquals(18f, arc.sweepAngle, 0.01f);
        assertEquals(Color.WHITE, arc.paint.getColor());

        idle(29000);
        assertEquals("9", text(activity, R.id.timerText));
        arc = drawnArc(activity);
        assertEquals(279f, arc.sweepAngle, 0.01f);
        // With nine seconds left the arc has turned red; it starts white.
        assertEquals(activity.getResources().getColor(R.color.red), arc.paint.getColor());
        assertEquals(View.GONE, visibility(activity, R.id.resultView));

        idle(10000);
        assertEquals("0", text(activity, R.id.timerText));
        assertEquals(View.VISIBLE, visibility(activity, R.id.resultView));
        assertEquals("انتهت اللعبة مجموع ما ربحت:", text(activity, R.id.gameEndTextView));
        // A timeout before any right answer leaves $0.
        assertEquals("$0", text(activity, R.id.scoreResultView));
    }

    private static ShadowCanvas.ArcPaintHistoryEvent drawnArc(MainActivity activity) {
        // Draws the circle onto a bare Canvas and reads the last arc the shadow canvas recorded,
        // which relies on the view's onDraw drawing an arc.
        Canvas canvas = new Canvas();
        activity.findViewById(R.id.circleView).draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        return shadow.getDrawnArc(shadow.getArcPaintHistoryCount() - 1);
    }

    @Test
    public void callAFriendTellsTheRightAnswerOnce() {
        MainActivity activity = startRound();
        click(activity, R.id.closeBtnView);
        click(activity, R.id.callView);
        assertEquals(View.VISIBLE, visibility(activity, R.id.fr_View));
        // The friend names the right answer's 1-based number.
        assertEquals(String.valueOf(rightIndex(0) + 1), text(activity, R.id.fr_answerTextView));
        assertEquals(R.drawable.ic_mutecall, imageRes(activity, R.id.callImageView));
        click(activity, R.id.fr_ClostBtn);
        assertEquals(View.GONE, visibility(activity, R.id.fr_View));
        // A second tap after closing leaves the panel hidden, as the lifeline is spent.
        click(activity, R.id.callView);
        assertEquals(View.GONE, visibility(activity, R.id.fr_View));
    }

    @Test
    public void askTheAudienceShowsTheRightAnswerAheadOnce() {
        MainActivity activity = startRound();
        click(activity, R.id.closeBtnView);
        click(activity, R.id.groupView);
        assertEquals(View.VISIBLE, visibility(activity, R.id.communityVIew));
        int barHeight = activity.getResources().getDimensionPixelSize(R.dimen.bar_height);
        int[] bars = {R.id.answer1View, R.id.answer2View, R.id.answer3View, R.id.answer4View};
        int[] labels = {R.id.answer1prView, R.id.answer2prView, R.id.answer3prView, R.id.answer4prView};
        for (int i = 0; i < 4; i++) {
            String label = text(activity, labels[i]);
            // Labels end in a percent sign, which is cut off before parsing.
            int percent = Integer.parseInt(label.substring(0, label.length() - 1));
            if (i == rightIndex(0)) {
                // The right answer gets 65 to 99 percent and each other answer under 40.
                assertTrue(label, percent >= 65 && percent <= 99);
            } else {
                assertTrue(label, percent >= 0 && percent < 40);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.findViewById(bars[i]).getLayoutParams();
            // Bar height uses integer division: a 200 px bar at 73 percent gives 200 * 73 / 100 =
            // 146.
            assertEquals(barHeight * percent / 100, params.height);
        }
        click(activity, R.id.communityClose);
        assertEquals(View.GONE, visibility(activity, R.id.communityVIew));
        click(activity, R.id.groupView);
        assertEquals(View.GONE, visibility(activity, R.id.communityVIew));
    }

    @Test
    public void removeTwoHidesTwoWrongAnswersOnce() {
        MainActivity activity = startRound();
        click(activity, R.id.closeBtnView);
        click(activity, R.id.removeanswerView);
        // Two wrong answers turn INVISIBLE, keeping their slots, and the right one stays.
        assertEquals(2, hiddenAnswers(activity));
        assertEquals(View.VISIBLE, visibility(activity, ANSWERS[rightIndex(0)]));

        click(activity, ANSWERS[rightIndex(0)]);
        idle(2000);
        click(activity, R.id.closeBtnView);
        // The next question brings all four answers back, and the spent lifeline then hides none.
        assertEquals(0, hiddenAnswers(activity));
        click(activity, R.id.removeanswerView);
        assertEquals(0, hiddenAnswers(activity));
    }

    private static int hiddenAnswers(MainActivity activity) {
        int hidden = 0;
        for (int id : ANSWERS) {
            // Counts INVISIBLE only; an answer set to GONE would not be counted.
            if (visibility(activity, id) == View.INVISIBLE) {
                hidden++;
            }
        }
        return hidden;
    }

    @Test
    public void muteTogglesIconBackgroundAndVolume() {
        MainActivity activity = startRound();
        click(activity, R.id.closeBtnView);
        click(activity, ANSWERS[rightIndex(0)]);
        click(activity, R.id.audioView);
        assertEquals(R.drawable.ic_mute, imageRes(activity, R.id.audioImageView));
        assertNull(activity.findViewById(R.id.audioView).getBackground());
        // Muting silences both players and drops the button's background.
        assertEquals(0f, shadowOf(activity.mediaPlayer).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(activity.background_mediaPlayer).getLeftVolume(), 0f);

        // the sounds and music that start later stay muted
        idle(2000);
        // Players started after muting, here the check's sound and then the next question's music,
        // still read volume 0.
        assertEquals(0f, shadowOf(activity.mediaPlayer).getLeftVolume(), 0f);
        click(activity, R.id.closeBtnView);
        assertEquals(0f, shadowOf(activity.background_mediaPlayer).getLeftVolume(), 0f);

        // Unmuting restores the icon, the background and the full volume the players had at
        // creation.
        click(activity, R.id.audioView);
        assertEquals(R.drawable.ic_sound, imageRes(activity, R.id.audioImageView));
        assertEquals(R.drawable.rounded_corner, drawableRes(activity.findViewById(R.id.audioView).getBackground()));
        assertEquals(1f, shadowOf(activity.background_mediaPlayer).getLeftVolume(), 0f);
    }

    @Test
    public void fifteenRightAnswersWinTheMillion() {
        MainActivity activity = startRound();
        for (int level = 0; level < 15; level++) {
            answer(activity, rightIndex(level));
        }
        assertEquals(View.VISIBLE, visibility(activity, R.id.resultView));
        // Clearing all fifteen levels shows the congratulation image and scoreLists[14].
        assertEquals(View.VISIBLE, visibility(activity, R.id.congratulationImageView));
        assertEquals("مبروك قد ربحت المليون!", text(activity, R.id.gameEndTextView));
        assertEquals("$1000000", text(activity, R.id.scoreResultView));
        // no question is left for a reward to count
        assertEquals(View.GONE, visibility(activity, R.id.ivReward));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mediaPlayer).getState());
    }

    @Test
    public void randomWithExclusionSkipsTheExcludedValue() {
        // Built without setup, so no lifecycle runs; only the helper method is exercised.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // A fixed seed keeps the 200 draws the same on every run.
        Random random = new Random(7);
        for (int excluded = 0; excluded < 4; excluded++) {
            Set<Integer> seen = new HashSet<>();
            for (int draw = 0; draw < 200; draw++) {
                seen.add(activity.getRandomWithExclusion(random, 0, 3, new int[]{excluded}));
            }
            Set<Integer> others = new HashSet<>();
            for (int value = 0; value < 4; value++) {
                if (value != excluded) {
                    others.add(value);
                }
            }
            // Over 0..3 inclusive, the draws must reach exactly the three other values: never the
            // excluded one, and each of the rest at least once.
            assertEquals(others, seen);
        }
    }

    @Test
    public void removeTwoNeverHidesTheRightAnswer() {
        for (int right = 1; right <= 4; right++) {
            ArrayList<Question> round = new ArrayList<>();
            for (int i = 0; i < 15; i++) {
                round.add(new Question(i + 1, "q" + i, "a", "b", "c", "d", right));
            }
            // Replaces the round directly, so every question has its right answer in the same
            // slot; the activity is then built without a start intent.
            AppData.getInstance().questionData = round;
            // Ten games for each slot give the random choice of hidden answers several chances to
            // hit the right one.
            for (int game = 0; game < 10; game++) {
                MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
                click(activity, R.id.closeBtnView);
                click(activity, R.id.removeanswerView);
                assertEquals(2, hiddenAnswers(activity));
                assertEquals(View.VISIBLE, visibility(activity, ANSWERS[right - 1]));
            }
        }
    }
}
