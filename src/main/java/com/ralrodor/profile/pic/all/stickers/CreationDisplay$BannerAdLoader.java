package com.ralrodor.profile.pic.all.stickers;

import android.widget.FrameLayout;

import com.ralrodor.profile.pic.all.ProfilePicMakerApplication;
import com.ralrodor.profile.pic.all.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Runnable posted from CreationDisplay.onCreate that builds the banner inside the given container.
 */
class CreationDisplay$BannerAdLoader implements Runnable {
   final CreationDisplay display;
   final FrameLayout container;

   CreationDisplay$BannerAdLoader(CreationDisplay creationDisplay, FrameLayout adContainer) {
      super();
      this.display = creationDisplay;
      this.container = adContainer;
   }

   @Override
   public void run() {
      // Without a banner size from the ad manager, no banner is built and the container is hidden
      // (8 is View.GONE).
      if (ProfilePicMakerApplication.getInstance().getAdsManager().getBannerAdSize() != null) {
         // The container height is set from the banner size before the ad view exists, so the
         // space is reserved first.
         this.container.getLayoutParams().height = ProfilePicMakerApplication.getInstance().getAdsManager().getBannerAdSize().getHeightInPixels(this.display.getApplicationContext());
         this.container.setBackgroundColor(this.display.getResources().getColor(R.color.banner_ad_bg_2));
         this.display.bannerAd = new AdView(this.display.getApplicationContext());
         this.display.bannerAd.setAdUnitId(this.display.getString(R.string.banner_id));
         AdRequest adRequest = (new AdRequest.Builder()).build();
         this.display.bannerAd.setAdSize(ProfilePicMakerApplication.getInstance().getAdsManager().getBannerAdSize());
         this.display.bannerAd.loadAd(adRequest);
         // The listener is set after the load call.
         this.display.bannerAd.setAdListener(new CreationDisplay$BannerAdLoader$BannerAdListener(this));
      } else {
         this.container.setVisibility(8);
      }

   }
}
