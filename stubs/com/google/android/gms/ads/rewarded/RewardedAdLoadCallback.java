/*
 * Stand-in for Google Mobile Ads, an ad service that no registry here serves: only the members that
 * Trivally calls, with no network. Loads succeed and are reported on the main looper after the call
 * returns.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
