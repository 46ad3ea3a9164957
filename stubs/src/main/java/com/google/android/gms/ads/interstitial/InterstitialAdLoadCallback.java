// Stand-in for the Google Mobile Ads SDK's InterstitialAdLoadCallback: the stand-in load always
// succeeds.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
