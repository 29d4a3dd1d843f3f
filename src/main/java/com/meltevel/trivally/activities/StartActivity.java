/*
 * Runs the launch screen of a quiz: it loads every question from the questions.json asset into
 * easy, medium and hard lists, loops background music from Main.mp3, and offers start, share and
 * mute buttons. onCreate builds the views, then parses the questions, asks for storage permission
 * and may open the in-app review flow. Pressing start shuffles the three lists, stores five from
 * each as a 15-question game in the AppData singleton and replaces this screen with MainActivity.
 * The music player lives between onResume and onStop, and the audio_flag field carries the mute
 * choice from one player to the next.
 */
package com.meltevel.trivally.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.meltevel.trivally.R;
import com.meltevel.trivally.constants.AppData;
import com.meltevel.trivally.models.Question;
import com.meltevel.trivally.utils.Preferences;
import com.meltevel.trivally.utils.Utils;
import com.google.android.gms.ads.MobileAds;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the three buttons, and onClick dispatches by view id.
 */
public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    //Member Variables
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    TextView startTextView;
    TextView shareTheAppTextView;
    ImageView audioImageView;
    LinearLayout startView;
    LinearLayout shareView;
    LinearLayout audioView;
    /**
     * Null until onResume calls Play, and null again after onStop releases it; audio_Actions and
     * Play both set its volume.
     */
    MediaPlayer mediaPlayer;

    /**
     * Filled by initData; their order is reshuffled on each start press, so a game uses only the
     * first five of each.
     */
    ArrayList<Question> easyData = new ArrayList<>();
    ArrayList<Question> mediumData = new ArrayList<>();
    ArrayList<Question> hardData = new ArrayList<>();
    /**
     * 0 means sound on and 1 means muted; initUI sets 0 and audio_Actions flips it.
     */
    private int audio_flag;

    private Preferences preferences;
    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //Activity Life Cycles
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // initUI must run first because setFont and initListener use the views it looks up.
        initUI();
        setFont();
        initListener();
        initData();
        checkPermission();

        //first initialize review manager and then the review info
        //once all of this is done require to launch the review flow
        initInAppReview();
    }

    /**
     * init in app review
     */
    private void initInAppReview() {
        preferences = new Preferences();
        // canShowInAppReview returns true only once the stored launch count has reached
        // AppData.inAppReviewInterval; otherwise it adds one to the count and returns false, so
        // the flow is tried only after enough launches.
        if (preferences.canShowInAppReview(this)) {
            reviewManager = ReviewManagerFactory.create(this);
            // requestReviewFlow is asynchronous, and the ReviewInfo it yields is needed before
            // launchReviewFlow can be called.
            reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                    // The count is reset when the flow completes, whether or not a review was
                    // written, so the launch count starts over from zero.
                    reviewManager.launchReviewFlow(this, reviewInfo)
                            .addOnCompleteListener(task1 -> preferences.resetAppReviewCount(this))
                            .addOnFailureListener(Throwable::printStackTrace);
                }
            }).addOnFailureListener(Throwable::printStackTrace);
        }
    }

    private void initUI() {
        startTextView = findViewById(R.id.startText);
        shareTheAppTextView = findViewById(R.id.shareText);
        audioImageView = findViewById(R.id.audioImageView);
        startView = findViewById(R.id.startView);
        shareView = findViewById(R.id.shareView);
        audioView = findViewById(R.id.audioView);
        audio_flag = 0;
    }

    private void setFont() {
        Utils.getInstance().setFont(this, startTextView);
        Utils.getInstance().setFont(this, shareTheAppTextView);
    }

    private void initListener() {
        startView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        audioView.setOnClickListener(this);
    }

    private void initData() {

        try {
            // questions.json must be a top-level array whose elements 0, 1 and 2 are the easy,
            // medium and hard arrays; each entry carries quest, answer1 to answer4, and
            // rightanswer as a string of digits.
            JSONArray questionsArray = new JSONArray(loadJSONFromAsset());

            JSONArray easyArray = questionsArray.getJSONArray(0);
            JSONArray mediumArray = questionsArray.getJSONArray(1);
            JSONArray hardArray = questionsArray.getJSONArray(2);

            Log.e("*********", String.valueOf(easyArray.length()));
            Log.e("*********", String.valueOf(mediumArray.length()));
            Log.e("*********", String.valueOf(hardArray.length()));

            // Because the lists are replaced first, a JSONException partway through leaves only
            // the questions parsed before it.
            easyData = new ArrayList<>();
            mediumData = new ArrayList<>();
            hardData = new ArrayList<>();

            for (int ii = 0; ii < easyArray.length(); ii++) {
                JSONObject question = easyArray.getJSONObject(ii);
                String quest = question.getString("quest");
                String answer1 = question.getString("answer1");
                String answer2 = question.getString("answer2");
                String answer3 = question.getString("answer3");
                String answer4 = question.getString("answer4");
                int rightanswer = Integer.parseInt(question.getString("rightanswer"));
                // easyData.size() + 1 equals ii + 1 here, so easy ids run from 1 to the number of
                // easy questions.
                Question ques = new Question(easyData.size() + 1, quest, answer1, answer2, answer3, answer4, rightanswer);
                easyData.add(ques);
            }

            for (int ii = 0; ii < mediumArray.length(); ii++) {
                JSONObject question = mediumArray.getJSONObject(ii);
                String quest = question.getString("quest");
                String answer1 = question.getString("answer1");
                String answer2 = question.getString("answer2");
                String answer3 = question.getString("answer3");
                String answer4 = question.getString("answer4");
                int rightanswer = Integer.parseInt(question.getString("rightanswer"));
                // Ids continue after the easy ones: with 3 easy questions, medium ids start at 4.
                Question ques = new Question(easyData.size() + ii + 1, quest, answer1, answer2, answer3, answer4, rightanswer);
                mediumData.add(ques);
            }

            for (int ii = 0; ii < hardArray.length(); ii++) {
                JSONObject question = hardArray.getJSONObject(ii);
                String quest = question.getString("quest");
                String answer1 = question.getString("answer1");
                String answer2 = question.getString("answer2");
                String answer3 = question.getString("answer3");
                String answer4 = question.getString("answer4");
                int rightanswer = Integer.parseInt(question.getString("rightanswer"));
                // mediumData is already complete here, so with 3 easy and 2 medium questions the
                // hard ids start at 6 and no id repeats across the three lists.
                Question ques = new Question(easyData.size() + ii + mediumData.size() + 1, quest, answer1, answer2, answer3, answer4, rightanswer);
                hardData.add(ques);
            }

            Log.e("*********", String.valueOf(easyData.size()));
            Log.e("*********", String.valueOf(mediumData.size()));
            Log.e("*********", String.valueOf(hardData.size()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //Utiles
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.audioView:
                audio_Actions();
                break;

            case R.id.shareView:
                share_Action();
                break;

            case R.id.startView:
                startQuestion_Action();
                break;
        }
    }

    private void startQuestion_Action() {

        // Shuffling in place before taking the first five of each list gives a different selection
        // every game, and each question keeps its id.
        Collections.shuffle(easyData);
        Collections.shuffle(mediumData);
        Collections.shuffle(hardData);
        startQuestion_Data(easyData, mediumData, hardData);
        // finish removes this screen, so Back from MainActivity does not return here, and onStop
        // then releases the music.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        finish();
    }

    private void audio_Actions() {

        // Each press flips between muted (1, no background, mute icon, volume 0) and sound on (0,
        // rounded background, sound icon, volume 1).
        switch (audio_flag) {
            case 0:

                audioView.setBackgroundResource(0);
                audioImageView.setImageResource(R.drawable.ic_mute);
                audio_flag = 1;
                mediaPlayer.setVolume(0, 0);
                break;

            case 1:
                audioView.setBackgroundResource(R.drawable.rounded_corner);
                audioImageView.setImageResource(R.drawable.ic_sound);
                audio_flag = 0;
                mediaPlayer.setVolume(1, 1);
                break;
        }
    }

    private void share_Action() {

        // ACTION_SEND with text/plain lets the user pick any app that accepts shared text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareBody = "حمل لعبة المليون مجانا https://play.google.com/store/apps/details?id=com.meltevel.trivally";
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(intent);
    }

    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("questions.json");
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8; on IOException the method returns null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //Privates
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void startQuestion_Data(ArrayList<Question> easyData, ArrayList<Question> mediumData, ArrayList<Question> hardData) {
        Log.e("**********", String.valueOf(easyData.size()));
        Log.e("**********", String.valueOf(mediumData.size()));
        Log.e("**********", String.valueOf(hardData.size()));
        // A new list each time drops the questions of any previous game.
        AppData.getInstance().questionData = new ArrayList<Question>();
        // Builds a fixed 15-question game: indexes 0 to 4 take easy 0 to 4, 5 to 9 take medium 0
        // to 4, and 10 to 14 take hard 0 to 4; each list needs at least five entries, or get
        // throws IndexOutOfBoundsException.
        for (int ii = 0; ii < 15; ii++) {
            if (ii < 5) {
                AppData.getInstance().questionData.add(easyData.get(ii));
            } else if (ii >= 5 && ii < 10) {
                AppData.getInstance().questionData.add(mediumData.get(ii - 5));
            } else {
                AppData.getInstance().questionData.add(hardData.get(ii - 10));
            }
        }
        Log.e("**********", AppData.getInstance().questionData.toString());
    }

///////////////////////Play Music ////////////////////
    /**
     * @param filePath mp3 path file location
     */

    public void Play(String filePath) {
        try {
            AssetFileDescriptor descriptor = null;

            //AssetFileDescriptor describes where a file is stored within the APK.
            descriptor = this.getAssets().openFd(filePath);
            // Assets are packed inside the APK, so the player reads from the APK's descriptor at
            // this offset and length rather than from a standalone file.
            long start = descriptor.getStartOffset();
            long length = descriptor.getLength();

            //create a MediaPlayer
            mediaPlayer = new MediaPlayer();

            //setDataSource must be called to configure the MediaPlayer
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), start, length);
            // setDataSource has already taken the descriptor's data range, so closing the
            // descriptor here does not stop playback.
            descriptor.close();
            // Music that starts again after a stop keeps the mute the player chose.
            if (audio_flag == 1) {
                mediaPlayer.setVolume(0, 0);
            }
            // Looping keeps the menu music going until onStop.
            mediaPlayer.setLooping(true);

            //prepare the MediaPlayer
            mediaPlayer.prepare();

            //then start to play it
            mediaPlayer.start();


        } catch (Exception e) {
        }
    }

    /**
     * A new player is created on a resume after onStop released the previous one. A resume after
     * a pause alone, as under the permission dialog, keeps the one that is playing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //get the sound file named "Main.mp3" from the assets folder
        if (mediaPlayer == null) {
            Play("Main.mp3");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("****", "stop");
        // Releasing and nulling the player frees it while the screen is hidden and tells onResume
        // to build a new one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //Permission
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    private final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    /**
     * Asks for both storage permissions in one dialog when either of them is missing.
     */
    private void checkPermission() {
        // Check if the READ_EXTERNAL_STORAGE / WRITE_EXTERNAL_STORAGE is not granted
        // If the permission is not granted
        // Then display dialog to the user
        int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readPermission != PackageManager.PERMISSION_GRANTED ||
                writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only results for REQUEST_CODE_ASK_PERMISSIONS are handled here, and the game goes on
            // whatever the user chose; other request codes go to the superclass.
            case REQUEST_CODE_ASK_PERMISSIONS:
                // If the permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Permission not granted
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
