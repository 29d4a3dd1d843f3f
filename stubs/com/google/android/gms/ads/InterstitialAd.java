/*
 * Stand-in for Google Mobile Ads, an ad service that no registry here serves: only the members that
 * Trivally calls, with no network. Loads succeed and are reported on the main looper after the call
 * returns.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad: it loads at once, and once shown the player closes it. */
public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /**
     * Shows nothing and reports onAdClosed at once; the real SDK waits until the user dismisses
     * the ad.
     */
    public void show() {
        handler.post(() -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        });
    }
}
