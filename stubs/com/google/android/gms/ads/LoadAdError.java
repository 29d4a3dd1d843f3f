/*
 * Stand-in for Google Mobile Ads, an ad service that no registry here serves: only the members that
 * Trivally calls, with no network. Loads succeed and are reported on the main looper after the call
 * returns.
 */
package com.google.android.gms.ads;

/**
 * Empty here; the real class carries an error code and message.
 */
public class LoadAdError {
}
