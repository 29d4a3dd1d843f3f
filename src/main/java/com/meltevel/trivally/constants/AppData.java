/*
 * One eagerly built instance, reached through getInstance, carries the round from StartActivity to
 * MainActivity. The static strings and interval name the preference file and key that the in-app
 * review check reads and writes, and how many launches it counts. The prize and image tables share
 * one index per question, so their fifteenth entries, $1000000 and level15, belong to the last
 * question.
 */
package com.meltevel.trivally.constants;

import com.meltevel.trivally.R;
import com.meltevel.trivally.models.Question;

import java.util.ArrayList;

/**
 * Shared singleton: the current round and the fixed tables of the fifteen-question ladder.
 */
public class AppData {

    public static final String preferenceName = "trivally_preferences";
    public static final String inAppReviewKey = "in_app_review_count";
    /**
     * The tests expect five checks to say not due before the sixth says due.
     */
    public static final int inAppReviewInterval = 5;

    public static final AppData ourInstance = new AppData();

    public static AppData getInstance() {
        return ourInstance;
    }

    // The fifteen questions of the round, set by StartActivity before MainActivity opens.
    public ArrayList<Question> questionData = new ArrayList<>();

    // The prize for clearing each level, index 0 for the first question.
    public int[] scoreLists = {100, 200, 300, 500, 1000, 2000, 4000, 8000, 16000, 32000,
            64000, 125000, 250000, 500000, 1000000};

    // The image that the level dialog shows before each question.
    public int[] questionLevels = {R.drawable.level1, R.drawable.level2, R.drawable.level3,
            R.drawable.level4, R.drawable.level5, R.drawable.level6, R.drawable.level7,
            R.drawable.level8, R.drawable.level9, R.drawable.level10, R.drawable.level11,
            R.drawable.level12, R.drawable.level13, R.drawable.level14, R.drawable.level15};
}
