/*
 * Application subclass that creates one ConsentManager and one AdsManager at startup and exposes
 * them, and itself, through a static instance that activities reach with getInstance. getInstance
 * returns null until onCreate has run.
 */
package com.ralrodor.profile.pic.all;

import android.content.SharedPreferences;

import com.ralrodor.profile.pic.all.ads.AdsManager;

import consent.ConsentManager;
import android.preference.PreferenceManager;
import androidx.multidex.MultiDexApplication;

public class ProfilePicMakerApplication extends MultiDexApplication {

    private static ProfilePicMakerApplication instance;
    private ConsentManager consentManager;
    private AdsManager adsManager;


    public static ProfilePicMakerApplication getInstance() {
        return instance;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }

    public ConsentManager getConsentManager() {
        return consentManager;
    }

    /**
     * Reads the IABTCF_gdprApplies integer from default preferences; only the value 1 counts, so a
     * missing key, which defaults to 0, reports false.
     */
    public boolean isGdprApplies() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int appliesValue = prefs.getInt("IABTCF_gdprApplies", 0);
        return appliesValue == 1;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        consentManager = ConsentManager.create(this);

        adsManager = new AdsManager(this);
    }

}
