/*
 * Hands a loaded native ad to a ShareActivity and then displays it there. doInBackground only
 * stores the ad in the activity's nativeAd field and returns false, which onPostExecute ignores.
 * onPostExecute inflates the ad layout, stores the view and its ad view on the activity, and calls
 * showAdView.
 */
package com.ralrodor.profile.pic.all;

import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

class NativeAdLoadTask extends BackgroundTasks.Task<Boolean> {

    final ShareActivity activity;
    final NativeAd nativeAd;
    final FrameLayout adPlaceHolder;

    NativeAdLoadTask(ShareActivity activity, NativeAd nativeAd, FrameLayout adPlaceHolder) {
        this.activity = activity;
        this.nativeAd = nativeAd;
        this.adPlaceHolder = adPlaceHolder;
    }

    @Override
    public Boolean doInBackground() {
        activity.nativeAd = nativeAd;
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        try {
            // activity.nativeAd must already hold this ad here, because showAdView reads it from
            // that field.
            activity.adView = activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
            activity.nativeAdView = activity.adView.findViewById(R.id.ad);
            activity.showAdView(activity.adView, adPlaceHolder);
            // Resetting adTask lets showNativeAd start a task for a later ad.
            activity.adTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
