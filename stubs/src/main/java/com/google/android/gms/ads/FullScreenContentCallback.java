// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback: the stand-in interstitial
// calls onAdDismissedFullScreenContent as soon as it is shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
