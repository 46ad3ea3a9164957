/*
 * Robolectric tests of the application's shared AdsManager and ConsentManager, both reached
 * through ProfilePicMakerApplication. Callbacks that arrive asynchronously are delivered by idling
 * the main looper before each assertion.
 */
package com.ralrodor.profile.pic.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.profile.pic.all.ads.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import consent.ConsentManager;

@RunWith(RobolectricTestRunner.class)
public class AdsAndConsentTest {

    /**
     * The cast requires Robolectric's application to be ProfilePicMakerApplication.
     */
    private final ProfilePicMakerApplication app = (ProfilePicMakerApplication) RuntimeEnvironment.getApplication();

    @Test
    public void nativeAdReachesListenerAndItsHeadlineIsShown() {
        AdsManager adsManager = app.getAdsManager();
        // A one-element array lets the lambda store its result, since captured locals must be
        // effectively final.
        NativeAd[] loaded = new NativeAd[1];
        adsManager.loadNativeAd("native-unit", ad -> loaded[0] = ad);
        // Idling runs the posted load callback. Without it, loaded[0] would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(loaded[0]);
        // The listener must get the same instance that the ad manager keeps.
        assertSame(loaded[0], adsManager.getAdManager().getNativeAd());

        View layout = LayoutInflater.from(app).inflate(R.layout.ad_unified, null);
        NativeAdView adView = layout.findViewById(R.id.ad);
        adsManager.populateNativeAd(loaded[0], adView, false);
        TextView headline = adView.findViewById(R.id.ad_headline);
        assertEquals(loaded[0].getHeadline(), headline.getText().toString());
        assertEquals(View.VISIBLE, headline.getVisibility());
    }

    @Test
    public void interstitialRunsCallbackWithAndWithoutAnAd() {
        AdsManager adsManager = app.getAdsManager();
        int[] runs = new int[1];
        adsManager.showInterstitialAd(() -> runs[0]++, 1);
        // This assertion comes before any idling, so it shows the callback runs synchronously when
        // no ad is available.
        assertEquals(1, runs[0]);

        // An activity is started and ads are initialised, and the callback must still run exactly
        // once more, which takes the count from 1 to 2.
        Robolectric.buildActivity(Activity.class).setup();
        adsManager.initializeAds();
        shadowOf(Looper.getMainLooper()).idle();
        adsManager.showInterstitialAd(() -> runs[0]++, 1);
        assertEquals(2, runs[0]);
    }

    @Test
    public void gatheredConsentLetsScreensShowAds() {
        ConsentManager consentManager = app.getConsentManager();
        // Consent starts out not obtained for a fresh application.
        assertFalse(consentManager.isConsentObtained());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] done = new boolean[1];
        consentManager.gatherConsent(activity, error -> done[0] = error == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done[0]);
        // The check reads through getInstance to show that screens see the same manager whose
        // consent was just gathered.
        assertTrue(ProfilePicMakerApplication.getInstance().getConsentManager().isConsentObtained());
    }
}
