package com.ralrodor.profile.pic.all.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.profile.pic.all.ProfilePicMakerApplication;
import com.ralrodor.profile.pic.all.R;

import ads.AdManager;

/**
 * Loads and shows the app's ads: the banner size the screens share, native ads (the last one is
 * kept in an AdManager) and the interstitial shown before a screen opens.
 */
public class AdsManager {

    // The Google Mobile Ads test unit for interstitials; the app's resources name no unit of
    // their own for it.
    private static final String INTERSTITIAL_AD_UNIT = "ca-app-pub-3940256099942544/1033173712";

    private final Context context;
    private final AdManager adManager = new AdManager();
    private AdSize bannerAdSize;
    private InterstitialAd interstitialAd;
    private Activity currentActivity;
    private int interstitialRequests;
    private boolean exitAdEnabled;

    public AdsManager(Context context) {
        this.context = context.getApplicationContext();
        // An interstitial is shown over the activity in front, which the callers do not pass.
        ((Application) this.context).registerActivityLifecycleCallbacks(new CurrentActivityTracker());
    }

    public void initializeAds() {
        MobileAds.initialize(context);
        loadInterstitialAd();
    }

    public void setAdSize(AdSize adSize) {
        bannerAdSize = adSize;
    }

    /**
     * Null until the launcher has set it.
     */
    public AdSize getBannerAdSize() {
        return bannerAdSize;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public void setExitAdEnabled(boolean enabled) {
        exitAdEnabled = enabled;
    }

    /**
     * Each loaded ad goes to the listener and is also kept in the AdManager.
     */
    public void loadNativeAd(String adUnitId, NativeAd.OnNativeAdLoadedListener listener) {
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId).forNativeAd(nativeAd -> {
            adManager.setNativeAd(nativeAd);
            listener.onNativeAdLoaded(nativeAd);
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds the ad's texts to the asset views of ad_unified and hands the ad to adView. An asset
     * the ad lacks, or the body when hideBody is set, leaves its view hidden.
     */
    public void populateNativeAd(NativeAd nativeAd, NativeAdView adView, boolean hideBody) {
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        TextView bodyView = adView.findViewById(R.id.ad_body);
        TextView callToActionView = adView.findViewById(R.id.ad_call_to_action);

        headlineView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineView);
        showAsset(bodyView, hideBody ? null : nativeAd.getBody());
        adView.setBodyView(bodyView);
        showAsset(callToActionView, nativeAd.getCallToAction());
        adView.setCallToActionView(callToActionView);

        adView.setNativeAd(nativeAd);
    }

    private void showAsset(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the interstitial on every interval-th call and runs onClosed when it is dismissed.
     * Without an ad to show, onClosed runs at once, so the screen behind the ad always opens.
     */
    public void showInterstitialAd(Runnable onClosed, int interval) {
        interstitialRequests++;
        if (interstitialAd == null || currentActivity == null || interstitialRequests % interval != 0) {
            if (interstitialAd == null && ProfilePicMakerApplication.getInstance().getConsentManager().isConsentObtained()) {
                loadInterstitialAd();
            }
            onClosed.run();
            return;
        }

        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                loadInterstitialAd();
                onClosed.run();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                onClosed.run();
            }
        });
        ad.show(currentActivity);
    }

    private void loadInterstitialAd() {
        InterstitialAd.load(context, INTERSTITIAL_AD_UNIT, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    /**
     * Destroys the kept native ad and drops the interstitial.
     */
    public void releaseAds() {
        if (adManager.getNativeAd() != null) {
            adManager.getNativeAd().destroy();
            adManager.setNativeAd(null);
        }
        interstitialAd = null;
    }

    /**
     * Keeps the activity resumed last until it is destroyed.
     */
    private class CurrentActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
