/*
 * Hands a freshly loaded native ad to SetProfileActivity and shows it. doInBackground stores the
 * ad on the activity's nativeAd field. onPostExecute then inflates the ad_unified layout, records
 * it and its NativeAdView on the activity, and has showAdInLayout fill the container.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.profile.pic.all.BackgroundTasks;
import com.ralrodor.profile.pic.all.R;

class NativeAdLoadTask extends BackgroundTasks.Task<Boolean> {
    final SetProfileActivity activity;
    final NativeAd nativeAd;
    final FrameLayout layout;

    NativeAdLoadTask(SetProfileActivity activity, NativeAd nativeAd, FrameLayout layout) {
        this.activity = activity;
        this.nativeAd = nativeAd;
        this.layout = layout;
    }

    @Override
    public Boolean doInBackground() {
        if (activity.nativeAd == null) {
            activity.nativeAd = nativeAd;
        } else {
            activity.nativeAd = nativeAd;
        }

        // The Boolean result carries no meaning; onPostExecute ignores it.
        return false;
    }

    @Override
    public void onPostExecute(Boolean unused) {
        try {
            activity.adView = activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
            activity.nativeAdView = (NativeAdView) activity.adView.findViewById(R.id.ad);

            activity.showAdInLayout(activity.adView, layout);

            // Clearing adTask lets showNativeAd accept a later ad. It is reached only when
            // inflation and display succeed; after an exception, adTask stays set and later ads
            // are ignored.
            activity.adTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
