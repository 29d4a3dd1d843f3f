package com.meltevel.trivally.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltevel.trivally.constants.AppData;

/**
 * Launch counter for the in-app review prompt, kept in the app's private SharedPreferences.
 */
public class Preferences {

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(AppData.preferenceName, Context.MODE_PRIVATE);
    }

    private void setInAppReviewCount(Context context, int appStartCount) {
        // apply() writes asynchronously.
        getPreferences(context).edit().putInt(AppData.inAppReviewKey, appStartCount).apply();
    }

    // get the  count of app started
    private int getInAppReviewCount(Context context) {
        return getPreferences(context).getInt(AppData.inAppReviewKey, 0);
    }

    // update the app start count to 0
    public void resetAppReviewCount(Context context) {
        setInAppReviewCount(context, 0);
    }

    // return true if the app start count reached the in-app review interval, otherwise increment the count
    public boolean canShowInAppReview(Context context) {
        // Once the count reaches the interval it stops increasing, and this returns true on every
        // launch until reset. With an interval of 5, the sixth call is the first to return true.
        if (getInAppReviewCount(context) >= AppData.inAppReviewInterval)
            return true;
        setInAppReviewCount(context, getInAppReviewCount(context) + 1);
        return false;
    }
}
