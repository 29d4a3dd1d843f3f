/*
 * Runs a fifteen-question trivia game in one screen. A level dialog introduces each question.
 * Closing it fills in the question, starts a 40-second clock and starts looping round music. A
 * tapped answer is checked two seconds later: a right answer raises the score and opens the next
 * level, while a wrong answer or a timeout ends the game with a result panel. Four one-time help
 * buttons, a sound toggle, interstitial and rewarded ads, and sharing a screenshot of the result
 * all act on the shared question_level, score and the two MediaPlayer fields.
 */
package com.meltevel.trivally.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import at.grabner.circleprogress.CircleProgressView;

import com.meltevel.trivally.R;
import com.meltevel.trivally.constants.AppData;
import com.meltevel.trivally.models.Question;
import com.meltevel.trivally.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import github.nisrulz.screenshott.ScreenShott;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Handles every click itself through onClick, which sends each view id to an action method.
 * Overlays such as the level dialog, charts, hint panel and result panel are shown together with
 * transparentView and hidden together with it.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Help buttons, the dimming overlay behind dialogs, and the container that is shown only while
     * a question is being played.
     */
    LinearLayout homeView, audioView, callView, groupView, removeView,transparentView,adcontainView;
    TextView removeTextView,scoreTextView;
    ImageView homeImageView, audioImageView, callImageView,groupImageView;
    AdView adView;

    /**
     * Each flag starts at 0 and becomes 1 once its help button is used. The call, group and remove
     * helpers never set their flag back, so each works once per game. question_level is the
     * 0-based index of the current question, from 0 to 14, and reaches 15 only after the last
     * right answer.
     */
    private int audio_flag, call_flag, group_flag,remove_flag,question_level;
    /**
     * score holds the prize of the last question answered correctly, copied from
     * AppData.scoreLists. timeValue holds the seconds left on the question clock.
     */
    private int score,timeValue;
    /**
     * Percentage shown on the circular clock, from 0 up to 100.
     */
    private double progress;

    LinearLayout questionDialog;
    ImageView closeImageView,questionImageView;

    ConstraintLayout resultView;
    ImageView shareResultBtn,congratulationImageView,ivReward;
    ImageView backhomeButton;
    TextView gameEndTextView;

    TextView questionView,answeroneTextView,answersecondTextView,answerthirdTextView,answerfourTextView,scoreResultTextView;

    /**
     * Answer views in display order, so list index 0 to 3 matches the 0-based answer index used by
     * selectAnswer and checkAnswer.
     */
    ArrayList<TextView> answerLists;

    /**
     * Identifies the share chooser result in onActivityResult.
     */
    private final int REQUEST_SHARE_CODE = 1;
    MediaPlayer mediaPlayer,background_mediaPlayer;
    CountDownTimer countDownTimer;
    TextView timerTextView;

    CircleProgressView circleProgressView;
    LinearLayout cm_View;
    ArrayList<TextView> cm_answerLists;
    ArrayList<TextView> cm_percentageLists;
    TextView cm_answer1View,cm_answer2View,cm_answer3View,cm_answer4View;
    TextView cm_answer1PrTextView,cm_answer2PrTextView,cm_answer3PrTextView,cm_answer4PrTextView;
    ImageView cm_closeBtn;
    /**
     * Full bar height in pixels for the audience chart; each bar is scaled to a percentage of it.
     */
    private int bar_height;

    LinearLayout defaultheightView;

    LinearLayout fr_View;
    TextView fr_titleTextView,fr_answerTextView;
    ImageView fr_ClostBtn;

    private InterstitialAd interstitialAd;

    private RewardedAd rewardedAd;
    /**
     * Set once a reward has been earned; the result panel then hides the reward button, so the
     * reward can only continue a game once.
     */
    private Boolean isRewardShowOnce = false;

    /**
     * Loads both ad types before building the UI. Later methods read the fields set by initUI and
     * initData, so quizDialog has to run last, before the fonts are applied, to show the first
     * level dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initInterstialAD();
        loadRewardAds();
        initUI();
        initListener();
        initData();
        quizDialog();
        setFont();
    }

    /**
     * Creates the interstitial once. quizDialog and showAdAction each load it again and replace
     * its listener before each use.
     */
    private void initInterstialAD() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
    }

    /**
     * Finds all views in groups. answerLists is built only after initQuestionUI has assigned the
     * four answer fields; before that they would still be null.
     */
    private void initUI() {

        initMainUI();
        initQuestionLevelUI();
        initEndUI();
        initQuestionUI();

        initCommunityUI();

        initFriendCallUI();

        answerLists = new ArrayList<>();
        answerLists.add(answeroneTextView);
        answerLists.add(answersecondTextView);
        answerLists.add(answerthirdTextView);
        answerLists.add(answerfourTextView);
    }
    private void initMainUI(){
        homeView = findViewById(R.id.homeView);
        audioView = findViewById(R.id.audioView);
        callView = findViewById(R.id.callView);
        groupView = findViewById(R.id.groupView);
        removeView = findViewById(R.id.removeanswerView);
        transparentView = findViewById(R.id.transparentView);
        adcontainView = findViewById(R.id.adcontainView);

        homeImageView = findViewById(R.id.homeImagView);
        audioImageView = findViewById(R.id.audioImageView);
        callImageView = findViewById(R.id.callImageView);
        groupImageView = findViewById(R.id.groupImageView);
        removeTextView = findViewById(R.id.removeTextView);
        scoreTextView = findViewById(R.id.scoreTextView);
        timerTextView = findViewById(R.id.timerText);
        circleProgressView = findViewById(R.id.circleView);

        // The banner is requested right away and becomes visible only when the onAdLoaded callback
        // fires.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }
    private void initQuestionLevelUI(){
        questionDialog = findViewById(R.id.questionDialog);
        closeImageView = findViewById(R.id.closeBtnView);
        questionImageView = findViewById(R.id.questionDialogView);
    }
    private void initEndUI(){
        resultView = findViewById(R.id.resultView);
        shareResultBtn = findViewById(R.id.shareResultButton);
        ivReward = findViewById(R.id.ivReward);
        backhomeButton = findViewById(R.id.backtoHomeButton);
        congratulationImageView = findViewById(R.id.congratulationImageView);
        gameEndTextView = findViewById(R.id.gameEndTextView);
    }
    private void initQuestionUI(){
        questionView = findViewById(R.id.questionView);
        answeroneTextView = findViewById(R.id.answeroneTextView);
        answersecondTextView = findViewById(R.id.answersecondTextView);
        answerthirdTextView = findViewById(R.id.answerthirdTextView);
        answerfourTextView = findViewById(R.id.answerfourTextView);
        scoreResultTextView = findViewById(R.id.scoreResultView);
    }
    /**
     * cm_answerLists and cm_percentageLists are parallel: entry i is the bar and its label for
     * answer i+1.
     */
    private void initCommunityUI(){
        cm_answerLists = new ArrayList<>();
        cm_percentageLists = new ArrayList<>();
        cm_View = findViewById(R.id.communityVIew);
        defaultheightView = findViewById(R.id.defaultheightView);
        cm_answer1PrTextView = findViewById(R.id.answer1prView);
        cm_answer2PrTextView = findViewById(R.id.answer2prView);
        cm_answer3PrTextView = findViewById(R.id.answer3prView);
        cm_answer4PrTextView = findViewById(R.id.answer4prView);

        cm_percentageLists.add(cm_answer1PrTextView);
        cm_percentageLists.add(cm_answer2PrTextView);
        cm_percentageLists.add(cm_answer3PrTextView);
        cm_percentageLists.add(cm_answer4PrTextView);

        cm_answer1View = findViewById(R.id.answer1View);
        cm_answer2View = findViewById(R.id.answer2View);
        cm_answer3View = findViewById(R.id.answer3View);
        cm_answer4View = findViewById(R.id.answer4View);

        cm_answerLists.add(cm_answer1View);
        cm_answerLists.add(cm_answer2View);
        cm_answerLists.add(cm_answer3View);
        cm_answerLists.add(cm_answer4View);

        cm_closeBtn = findViewById(R.id.communityClose);
        cm_closeBtn.setOnClickListener(this);

        // Read from a dimension resource, so the chart scales with screen density.
        bar_height = getResources().getDimensionPixelSize(R.dimen.bar_height);
        Log.e("bar_height",String.valueOf(bar_height));

    }
    private void initFriendCallUI(){
        fr_View = findViewById(R.id.fr_View);
        fr_answerTextView = findViewById(R.id.fr_answerTextView);
        fr_titleTextView = findViewById(R.id.fr_titleTextView);
        fr_ClostBtn = findViewById(R.id.fr_ClostBtn);
        fr_ClostBtn.setOnClickListener(this);
    }

    /**
     * All views route to this activity's onClick. The community and friend-call close buttons are
     * wired in their own init methods instead. transparentView is registered too, but onClick has
     * no case for it, so a tap on it is simply absorbed.
     */
    private void initListener(){
        homeView.setOnClickListener(this);
        audioView.setOnClickListener(this);
        callView.setOnClickListener(this);
        groupView.setOnClickListener(this);
        removeView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);

        /**** question level view ****/
        answeroneTextView.setOnClickListener(this);
        answersecondTextView.setOnClickListener(this);
        answerthirdTextView.setOnClickListener(this);
        answerfourTextView.setOnClickListener(this);

        /**** result View ******/
        shareResultBtn.setOnClickListener(this);
        ivReward.setOnClickListener(this);
        backhomeButton.setOnClickListener(this);

        transparentView.setOnClickListener(this);


    }
    /**
     * Resets the game to its first question with every helper available. timeValue is set again by
     * startTimer for each question.
     */
    private void initData(){
        audio_flag = 0;
        call_flag = 0;
        group_flag = 0;
        remove_flag = 0;
        question_level = 0;
        score = 0;
        progress = 0;
        timeValue = 40;
    }
    private void setFont(){
        Utils.getInstance().setFont(MainActivity.this,questionView);
        Utils.getInstance().setFont(MainActivity.this,answeroneTextView);
        Utils.getInstance().setFont(MainActivity.this,answersecondTextView);
        Utils.getInstance().setFont(MainActivity.this,answerthirdTextView);
        Utils.getInstance().setFont(MainActivity.this,answerfourTextView);

        Utils.getInstance().setFont(MainActivity.this,scoreTextView);

        Utils.getInstance().setFont(MainActivity.this,gameEndTextView);

    }

    /**
     * Answer views map to 0-based indices 0 to 3. The close buttons of the helper panels hide the
     * overlay as well, because each panel was shown together with it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.homeView:
                back_Action();
                break;
            case R.id.audioView:
                audio_Actions();
                break;
            case R.id.callView:
                call_Actions();
                break;
            case R.id.groupView:
                group_Actions();
                break;
            case R.id.removeanswerView:
                remove_Actions();
                break;
            case R.id.closeBtnView:
                close_Action();
                break;
            case R.id.answeroneTextView:
                selectAnswer(0);
                break;
            case R.id.answersecondTextView:
                selectAnswer(1);
                break;
            case R.id.answerthirdTextView:
                selectAnswer(2);
                break;
            case R.id.answerfourTextView:
                selectAnswer(3);
                break;
            // The result panel is hidden before share_Action captures resultView. Since the
            // capture is taken from the view itself, it does not depend on the panel being on
            // screen.
            case R.id.shareResultButton: // share button
                transparentView.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
                share_Action();
                break;
            case R.id.backtoHomeButton: // Home button
                transparentView.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
                back_Action();
                break;
            // Nothing happens here if no rewarded ad has loaded yet; see showRewardAds.
            case R.id.ivReward: // show reward ads
                showRewardAds();
                break;
            case R.id.communityClose:
                transparentView.setVisibility(View.GONE);
                cm_View.setVisibility(View.GONE);
                break;
            case R.id.fr_ClostBtn:
                transparentView.setVisibility(View.GONE);
                fr_View.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * On a load failure this calls itself again at once, so it keeps retrying until an ad loads.
     * rewardedAd stays null in the meantime.
     */
    private void loadRewardAds(){
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID",
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the error.
                        Log.e("RewardAd", "error==>" + adError.toString());
                        rewardedAd = null;
                        // reload again
                        loadRewardAds();
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        Log.e("RewardAd", "Ad was loaded.");
                    }
                });
    }

    /**
     * A rewarded ad is shown only if one is loaded. Earning the reward counts the current question
     * as answered correctly.
     */
    private void showRewardAds(){
        if (rewardedAd != null) {
            Log.e("RewardAd", "not null reward.");
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    Log.e("RewardAd", "The user earned the reward.");
                    isRewardShowOnce = true;
                    resultView.setVisibility(View.GONE);
                    // Same steps as a right answer in checkAnswer: the prize for the current level
                    // is taken before question_level is raised. Then the next level dialog opens,
                    // or the million win plays after the fifteenth question.
                    score = AppData.getInstance().scoreLists[question_level];
                    scoreTextView.setText("$" + String.valueOf(score));
                    question_level++;
                    if (question_level < 15) {
                        quizDialog();
                    } else {
                        winMillionAudio();
                    }
                    // A rewarded ad can be shown only once, so a fresh one is requested after each
                    // use.
                    loadRewardAds();
                }
            });
        } else {
            Log.e("RewardAd", "The rewarded ad wasn't ready yet.");
        }

    }

    /**
     * Releases both players before leaving, so no sound keeps playing after this screen. finish()
     * removes this game from the back stack.
     */
    private void back_Action(){
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(background_mediaPlayer != null){
            background_mediaPlayer.stop();
            background_mediaPlayer.release();
            background_mediaPlayer = null;
        }
        startActivity(new Intent(MainActivity.this,StartActivity.class));
        overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
        finish();
    }

    /**
     * The button background is cleared while muted and restored when sound is turned back on.
     */
    private void audio_Actions(){
        // audio_flag toggles between 0 (sound on) and 1 (muted). Both players existing at that
        // moment get their volume changed, and players made later start muted while it is 1.
        if(audio_flag == 0){
            audioView.setBackgroundResource(0);
            audioImageView.setImageResource(R.drawable.ic_mute);
            audio_flag = 1;
            if(mediaPlayer != null){
             mediaPlayer.setVolume(0,0);
            }
            if(background_mediaPlayer != null){
                background_mediaPlayer.setVolume(0,0);
            }
        }else if(audio_flag == 1){
            audioView.setBackgroundResource(R.drawable.rounded_corner);
            audioImageView.setImageResource(R.drawable.ic_sound);
            audio_flag = 0;
            if(mediaPlayer != null){
                mediaPlayer.setVolume(1,1);
            }
            if(background_mediaPlayer != null){
                background_mediaPlayer.setVolume(1,1);
            }
        }
    }
    /**
     * One-time helper: the button is dimmed and call_flag blocks any later tap.
     */
    private void call_Actions(){
        if(call_flag == 0){
            callView.setBackgroundResource(0);
            callImageView.setImageResource(R.drawable.ic_mutecall);
            call_flag = 1;
            friendCall_Action();

        }
    }
    /**
     * getRightanswer is 1-based, so the panel shows the answer number as it appears beside the
     * options, for example 3 for the third option.
     */
    private void friendCall_Action(){
        Question question = AppData.getInstance().questionData.get(question_level);
        fr_answerTextView.setText(String.valueOf(question.getRightanswer()));
        transparentView.setVisibility(View.VISIBLE);
        fr_View.setVisibility(View.VISIBLE);

    }

    /**
     * One-time audience chart; the overlay and chart are shown before the bars are sized.
     */
    private void group_Actions(){
        if(group_flag == 0) {
            groupView.setBackgroundResource(0);
            groupImageView.setImageResource(R.drawable.ic_mutegroup);
            group_flag = 1;

            transparentView.setVisibility(View.VISIBLE);
            cm_View.setVisibility(View.VISIBLE);
            showChartData();
        }
    }

    /**
     * The right answer always gets 65 to 99 percent. Each wrong answer draws its own 0 to 39
     * percent, so the four labels need not add up to 100. answer_index is 1-based so it can be
     * compared with getRightanswer.
     */
    private void showChartData(){
        Question question = AppData.getInstance().questionData.get(question_level);
        int rightAnswer = question.getRightanswer();

        Random random = new Random();

        int rightPercentage = 65 + random.nextInt(35);

        for(int i = 0; i < 4; i++){
            int answer_index = i+1;
            if(answer_index != rightAnswer){
                // each wrong answer gets its own random share
                int wrongPercentage = 0 + random.nextInt(40);
                // Integer math. For example, with bar_height 200 px, 39 percent gives 200*39/100 =
                // 78 px.
                int height = bar_height*wrongPercentage/100;

                cm_percentageLists.get(i).setText(String.valueOf(wrongPercentage)+"%");

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cm_answerLists.get(i).getLayoutParams();
                params.height = height;
                cm_answerLists.get(i).setLayoutParams(params);

            }else{
                // For example, with bar_height 200 px, 70 percent gives 140 px, which is always
                // taller than any wrong-answer bar because wrong shares stay below 40.
                int height = bar_height*rightPercentage/100;
                cm_percentageLists.get(i).setText(String.valueOf(rightPercentage)+"%");

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cm_answerLists.get(i).getLayoutParams();
                params.height = height;
                cm_answerLists.get(i).setLayoutParams(params);
            }
        }

    }
    /**
     * One-time fifty-fifty helper: the view is dimmed, the flag set, and two answers hidden.
     */
    private void remove_Actions(){
        if(remove_flag == 0){
            removeView.setBackgroundResource(R.drawable.ic_muteremove);
            removeTextView.setTextColor(getResources().getColor(R.color.muteColor));
            remove_flag = 1;
            remove_Answers();
        }
    }

    private void remove_Answers(){

        Question question = AppData.getInstance().questionData.get(question_level);
        int rightAnswer = question.getRightanswer();

        Random rand = new Random();
        // The right answer's 0-based index is excluded, so the random pick in the range 0 to 3 can
        // only land on a wrong answer.
        int[] exclude = {rightAnswer-1};

        // keep the right answer and one random wrong answer visible
        int keptWrongAnswer = getRandomWithExclusion(rand, 0, 3, exclude);
        // Hidden answers use INVISIBLE, not GONE, so the remaining two keep their places in the
        // layout. setData makes all four visible again for the next question.
        for (int i = 0; i < answerLists.size(); i++) {
            if (i != keptWrongAnswer && i != rightAnswer-1) {
                answerLists.get(i).setVisibility(View.INVISIBLE);
            }else{
                Log.e("rightanswer", String.valueOf(i));
                answerLists.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the level dialog for question_level. Answers are enabled again here because
     * setCorrectAnswer disabled them. Levels 4 and 9, which are the fifth and tenth questions,
     * first try an interstitial, and the dialog appears only after the ad closes or fails to load.
     */
    private void quizDialog(){
        int count = answerLists.size();
        for(int i = 0; i < count;i++){
            answerLists.get(i).setEnabled(true);
        }
        if(question_level == 4 || question_level == 9){
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            // The background music is paused just before the ad shows and started again when it
            // closes. On a failed load there was no pause, so start() simply continues playback.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The 250 ms delay between the load callback and show() is kept as written.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(background_mediaPlayer != null){
                                background_mediaPlayer.pause();
                            }
                            interstitialAd.show();
                        }
                    }, 250);
                }

                // Opens the level dialog only after the ad has been dismissed, so the dialog never
                // sits under the ad.
                @Override
                public void onAdClosed() {
                    if(background_mediaPlayer != null){
                        background_mediaPlayer.start();
                    }
                    adcontainView.setVisibility(View.INVISIBLE);
                    questionDialog.setVisibility(View.VISIBLE);
                    transparentView.setVisibility(View.VISIBLE);
                    questionImageView.setImageResource(AppData.getInstance().questionLevels[question_level]);
                }
                // The 400 ms delay is kept as written; the dialog still opens when no ad is
                // available.
                @Override
                public void onAdFailedToLoad(int i) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(background_mediaPlayer != null){
                                background_mediaPlayer.start();
                            }
                            adcontainView.setVisibility(View.INVISIBLE);
                            questionDialog.setVisibility(View.VISIBLE);
                            transparentView.setVisibility(View.VISIBLE);
                            questionImageView.setImageResource(AppData.getInstance().questionLevels[question_level]);
                        }
                    }, 400);
                }
            });


        }else{
            adcontainView.setVisibility(View.INVISIBLE);
            questionDialog.setVisibility(View.VISIBLE);
            transparentView.setVisibility(View.VISIBLE);
            questionImageView.setImageResource(AppData.getInstance().questionLevels[question_level]);
        }


    }
    /**
     * Closing the level dialog is what starts play: the question is filled in and the clock
     * started by setData.
     */
    private void close_Action(){
        questionDialog.setVisibility(View.GONE);
        adcontainView.setVisibility(View.VISIBLE);
        transparentView.setVisibility(View.GONE);
        // Runs before the old players are released; the order does not matter, because setData
        // touches only views and the timer.
        setData(question_level);

        // Both players are released, so one round track never overlaps another. The fresh
        // background player below picks up the current mute state.
        if(background_mediaPlayer != null){
            background_mediaPlayer.stop();
            background_mediaPlayer.release();
            background_mediaPlayer = null;
        }

        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Music changes by round: levels 0 to 4 play Round1, levels 5 to 9 play Round2, and levels
        // 10 to 14 play Round3.
        if(question_level < 5 ){
            PlaybackgroundAudio("Round1.mp3");
        }else if(question_level >= 5 && question_level < 10){
            PlaybackgroundAudio("Round2.mp3");
        }else{
            PlaybackgroundAudio("Round3.mp3");
        }
    }

    /**
     * level indexes AppData.questionData directly, so it must be below that list's size.
     */
    private void setData(int level){
        Question question = AppData.getInstance().questionData.get(level);
        int rightAnswer = question.getRightanswer();
        Log.e("rightAnswer",String.valueOf(rightAnswer));

        questionView.setText(question.getQuest());
        // Undoes any hiding done by remove_Answers on the previous question.
        for(int i = 0; i < answerLists.size();i++){
            answerLists.get(i).setVisibility(View.VISIBLE);
        }
        answeroneTextView.setText(Html.fromHtml(setHtml(1,question.getAnswer1())));
        answersecondTextView.setText(Html.fromHtml(setHtml(2,question.getAnswer2())));
        answerthirdTextView.setText(Html.fromHtml(setHtml(3,question.getAnswer3())));
        answerfourTextView.setText(Html.fromHtml(setHtml(4,question.getAnswer4())));

        // The backgrounds are reset before the clock starts for the new question.
        setInitAnswerData();
        startTimer();
    }

    /**
     * Builds HTML with the answer number in one color, then the answer text. For example, order 2
     * gives a colored "2: " prefix before the text.
     */
    private  String setHtml(int order,String name){
        String result = "<font color=#ffd200>"+String.valueOf(order)+": </font> <font color=#ffffff>"+name+"</font>";

        return result;
    }

    /**
     * Clears the selected, right-answer and wrong-answer highlights left from the previous
     * question.
     */
    private void setInitAnswerData(){
        int count = answerLists.size();
        for(int i = 0; i < count; i++){
            answerLists.get(i).setBackgroundResource(R.drawable.ic_answer);
        }
    }

    /**
     * Any sound still playing is released first, because Play replaces mediaPlayer without
     * releasing it. Only the tapped answer is highlighted, and only it triggers setCorrectAnswer.
     */
    private void selectAnswer(int index){
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        Play("AnswerPressed.mp3");
        int answercount = answerLists.size();
        for(int i = 0; i < answercount; i++){
            if(i == index){
                answerLists.get(i).setBackgroundResource(R.drawable.ic_selanswer);
                setCorrectAnswer(index);
            }else{
                answerLists.get(i).setBackgroundResource(R.drawable.ic_answer);
            }
        }
    }

    /**
     * Runs once per tap. Disabling all four answers is what keeps this to a single call until
     * quizDialog runs again.
     */
    private void setCorrectAnswer(int index){
        int count = answerLists.size();
        for(int i = 0; i < count; i++){
            answerLists.get(i).setEnabled(false);
        }
        // All four answers stay disabled during this 2 s pause so a second tap can't start another
        // check. quizDialog enables them again for the next question.
        // The clock stops at the tap and starts again when the next level dialog is closed.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        // A local, one-shot 2 s timer. It is not stored in countDownTimer, so startTimer and
        // showResultDialog cannot cancel it.
        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if(mediaPlayer != null){
                 mediaPlayer.stop();
                 mediaPlayer.release();
                 mediaPlayer = null;
                }
                // The tap sound is released first so the result sound starts on a free player.
                checkAnswer(index);
            }
        }.start();
    }
    /**
     * index is 0-based and getRightanswer is 1-based, hence the minus one. For example,
     * getRightanswer() == 3 matches index 2.
     */
    private void checkAnswer(int index){
        Question question = AppData.getInstance().questionData.get(question_level);
        if((question.getRightanswer() - 1) == index){
            if(mediaPlayer != null){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            //start winAnswer Audio
            Play("Correct.mp3");
            answerLists.get(index).setBackgroundResource(R.drawable.right_answer);
            // score is set to the prize of the level just answered, before question_level is
            // raised. For example, answering index 0 takes scoreLists[0].
            score = AppData.getInstance().scoreLists[question_level];
            scoreTextView.setText("$" + String.valueOf(score));
            // After the fifteenth right answer question_level becomes 15. The win path then relies
            // on showResultDialog checking for exactly 15.
            question_level++;
            if(question_level < 15){
                quizDialog();
            }else{
               winMillionAudio();
            }

        }else{
            //start loseAnswer Audio
            if(background_mediaPlayer != null){
                background_mediaPlayer.stop();
                background_mediaPlayer.release();
                background_mediaPlayer = null;
            }

            // Cancelled again here, although setCorrectAnswer already stopped the clock when the
            // answer was tapped.
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
            // Plays the wrong-answer sound now; it chains the lose sound two seconds later.
            wronAnswerAudio();

            // The right answer is highlighted so the player sees it before the result panel covers
            // the screen.
            answerLists.get(question.getRightanswer()-1).setBackgroundResource(R.drawable.right_answer);
            // Two independent timers run from the same moment: the interstitial attempt starts at
            // 2 s and the result panel opens at 3 s. That gives the ad one second to load before
            // the panel appears.
            new CountDownTimer(2000,1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    showAdAction();
                }
            }.start();


            new CountDownTimer(3000,1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    showResultDialog();
                }
            }.start();

        }
    }
    /**
     * Shared end screen for a wrong answer, a timeout and the million win. It stops the question
     * clock so onFinish cannot open this panel a second time.
     */
    private void showResultDialog(){
        if(isRewardShowOnce){
            ivReward.setVisibility(View.GONE);
        }
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        // Equals 15 only after the last right answer, because on a wrong answer or timeout
        // question_level still points at the unanswered question.
        if(question_level == 15){
            congratulationImageView.setVisibility(View.VISIBLE);
            // No question is left for a reward to count.
            ivReward.setVisibility(View.GONE);
            gameEndTextView.setText("مبروك قد ربحت المليون!");
            gameEndTextView.setTextSize(26);
        }else{
            gameEndTextView.setText("انتهت اللعبة مجموع ما ربحت:");
            congratulationImageView.setVisibility(View.GONE);
            gameEndTextView.setTextSize(16);
        }
        transparentView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.VISIBLE);

        scoreResultTextView.setText("$" + String.valueOf(score));
    }
    /**
     * The result panel is captured as a bitmap, saved to a file, and offered to other apps through
     * a chooser. The user returns home after the chooser result arrives.
     */
    private void share_Action(){
        Bitmap bm = ScreenShott.getInstance().takeScreenShotOfView(resultView);

        // The file name is fixed, so each share overwrites the previous screenshot.
        File screen = SaveBitmapasJPEGFile(bm, "screen1.jpg", "screenshot");

        // The authority string has to match a provider declared in the app manifest, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(MainActivity.this,"com.meltevel.trivally.provider",screen);


        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "حمل لعبة المليون مجانا https://play.google.com/store/apps/details?id=com.meltevel.trivally");

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooser = Intent.createChooser(intent, "Share image using");
        // Read and write access to the URI is granted to every app that can handle the share,
        // because the chooser does not pass the grant on its own.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The result is caught in onActivityResult under REQUEST_SHARE_CODE.
        startActivityForResult(chooser, REQUEST_SHARE_CODE);


    }

    /**
     * Writes the bitmap to directoryName under the public Pictures folder and returns the File. A
     * write error is only printed, and the File is returned anyway.
     */
    public File SaveBitmapasJPEGFile(Bitmap bitmap, String fileName, String directoryName) {

        String finalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getPath();
        File dir = new File(finalPath + "/" + directoryName);
        // The result of mkdirs is not checked; an existing folder is fine.
        dir.mkdirs();
        File file = new File(dir, fileName);
        // Any earlier file with the same name is removed before writing.
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Returns a number from start to end, inclusive, that is never in exclude. exclude must be
     * sorted ascending for the shifting to work.
     */
    public int getRandomWithExclusion(Random rnd, int start, int end, int[] exclude) {
        // The draw covers only the allowed count of values. For example, start 0, end 3 and
        // exclude {1} give nextInt(3), which returns 0, 1 or 2.
        int random = start + rnd.nextInt(end - start + 1 - exclude.length);
        // Each excluded value at or below the draw shifts it up by one. In the same example 0
        // stays 0, 1 becomes 2 and 2 becomes 3, so 1 is never returned.
        for (int ex : exclude) {
            if (random < ex) {
                break;
            }
            random++;
        }
        return random;
    }

    /**
     * Sending or cancelling the share both lead back to the start screen. Any other result code
     * leaves the player on the result panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE_CODE) {
            if (resultCode == RESULT_OK) {
                Log.e("result","ok");
                back_Action();
            }
            if (resultCode == RESULT_CANCELED) {
                Log.e("result","cancel");
                back_Action();
            }
        }
    }

    /**
     * Restarts the 40 s clock for each question, cancelling any earlier one so two clocks never
     * run at once.
     */
    private void startTimer(){
        progress = 0;
        timeValue = 40;
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        // Ticks once a second. Each tick adds 2.5 percent, so 40 ticks make up the full circle of
        // 100.
        countDownTimer = new CountDownTimer(40000,1000) {
            @Override
            public void onTick(long l) {
                progress = progress+2.5;
                timeValue = timeValue - 1;
                // The bar turns red for the last seconds: 9 and below are red, and 10 is still
                // white.
                if(timeValue < 10){
                    circleProgressView.setBarColor(getResources().getColor(R.color.red));
                }else{
                    circleProgressView.setBarColor(getResources().getColor(R.color.white));
                }
                circleProgressView.setValue((float) progress);
                timerTextView.setText(String.valueOf(timeValue));
            }

            // Running out of time ends the game through the same result panel as a wrong answer.
            @Override
            public void onFinish() {
                Log.e("&&&&&&&&&&","testtest123");
                // Cancelling here marks the clock as done before showResultDialog cancels it
                // again.
                countDownTimer.cancel();
                showResultDialog();
            }
        }.start();
    }

    /*===============Audio implement=================*/
    public void Play(String fileName){

        // Plays a short asset sound on mediaPlayer, starting muted when audio_flag is 1. Any
        // error, such as a missing asset, is swallowed and leaves the game silent.
        try {
            AssetFileDescriptor descriptor = getAssets().openFd(fileName);
            long start = descriptor.getStartOffset();
            long length = descriptor.getLength();
             mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(),start, length);
            descriptor.close();
            // Volume is set before prepare and start, so a muted game never plays even the first
            // moment of the sound.
            if(audio_flag == 1){
                mediaPlayer.setVolume(0,0);
            }
            mediaPlayer.prepare();
            mediaPlayer.start();
        }catch (Exception ex){

        }
    }


    /**
     * Same loading steps as Play for the wrong-answer sound. After starting, it schedules the lose
     * sound, and that step is skipped if loading fails.
     */
    public void wronAnswerAudio(){
        Log.e("audioOrder","wrongAnswer");
        try {
            AssetFileDescriptor descriptor = getAssets().openFd("Incorrect.mp3");
            long start = descriptor.getStartOffset();
            long length = descriptor.getLength();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(),start, length);
            descriptor.close();
            if(audio_flag == 1){
                mediaPlayer.setVolume(0,0);
            }
            mediaPlayer.prepare();
            mediaPlayer.start();

            /**** lose audio shows after 2s play*****/
            showloseAudioAfter2sec();

        }catch (Exception ex){

        }
    }
    /**
     * Replaces the wrong-answer sound with the lose sound, releasing the old player first so only
     * one sound plays.
     */
    public void loseAudio(){
        Log.e("audioOrder","loseMp3");
        try {
            if(mediaPlayer != null){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            AssetFileDescriptor descriptor = getAssets().openFd("Lose.mp3");
            long start = descriptor.getStartOffset();
            long length = descriptor.getLength();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(),start, length);
            descriptor.close();
            if(audio_flag == 1){
                mediaPlayer.setVolume(0,0);
            }
            mediaPlayer.prepare();
            mediaPlayer.start();
        }catch (Exception ex){

        }
    }

    /**
     * Plays the win sound, then always opens the result panel, even when the audio fails. Here
     * question_level is 15, which selects the congratulation layout.
     */
    public void winMillionAudio(){
        Log.e("audioOrder","loseMp3");
        try {
            if(mediaPlayer != null){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            AssetFileDescriptor descriptor = getAssets().openFd("WinMillion.mp3");
            long start = descriptor.getStartOffset();
            long length = descriptor.getLength();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(),start, length);
            descriptor.close();
            if(audio_flag == 1){
                mediaPlayer.setVolume(0,0);
            }
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.e("audioOrder","loseMp3stop");
                }
            });
            mediaPlayer.start();
        }catch (Exception ex){

        }
        // Outside the try, so the result panel opens whether or not the sound loaded.
        showResultDialog();
    }


    /**
     * Tries an interstitial after a wrong answer. The lose sound is paused about 400 ms after
     * show() is called and started again 400 ms after the ad closes. On a failed load, start()
     * just continues playback.
     */
    private void showAdAction(){
        //ad show; pause mediapplayer;
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // show() runs 250 ms after loading, and the pause is posted 400 ms later from
                // inside that runnable.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mediaPlayer != null){
                                    mediaPlayer.pause();

                                }
                            }
                        }, 400);
                        interstitialAd.show();
                    }
                }, 250);
            }

            // mediaPlayer may have been released by then, for example by onStop; the null check
            // then skips the restart.
            @Override
            public void onAdClosed() {
                //start audio;
                 new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         if(mediaPlayer != null){
                             mediaPlayer.start();
                         }
                     }
                 }, 400);
            }
            @Override
            public void onAdFailedToLoad(int i) {
                //start audio;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mediaPlayer != null){
                            mediaPlayer.start();
                        }
                    }
                }, 400);
            }
        });
    }
    /**
     * Loads a looping round track into background_mediaPlayer and honors the mute flag from the
     * start. Callers release any earlier background player first, as close_Action does.
     */
    public void PlaybackgroundAudio(String fileName){

        try {
            AssetFileDescriptor descriptor = getAssets().openFd(fileName);
            long start = descriptor.getStartOffset();
            long length = descriptor.getLength();
            background_mediaPlayer = new MediaPlayer();
            background_mediaPlayer.setDataSource(descriptor.getFileDescriptor(),start, length);
            descriptor.close();
            if(audio_flag == 1){
                background_mediaPlayer.setVolume(0,0);
            }
            background_mediaPlayer.prepare();
            // Looping keeps the round music going for as long as the question lasts, until
            // close_Action, a wrong answer or leaving the screen stops it.
            background_mediaPlayer.setLooping(true);
            background_mediaPlayer.start();
        }catch (Exception ex){

        }
    }
    /**
     * Both players are released whenever the screen stops, so sound never continues in the
     * background. They are not recreated until the next level dialog is closed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("****","stop");
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(background_mediaPlayer != null){
            background_mediaPlayer.stop();
            background_mediaPlayer.release();
            background_mediaPlayer = null;
        }

    }
    /**
     * Uses a one-shot 2 s CountDownTimer as a delay; only onFinish matters. It gives the
     * wrong-answer sound time to play before loseAudio replaces it.
     */
    private void showloseAudioAfter2sec(){
        new CountDownTimer(2000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                loseAudio();
            }
        }.start();

    }
}
