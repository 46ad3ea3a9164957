package com.ralrodor.profile.pic.all.stickers;

import android.widget.FrameLayout;

import com.ralrodor.profile.pic.all.ProfilePicMakerApplication;
import com.ralrodor.profile.pic.all.R;

import k2.d_2;
import k2.g_2;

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
      if (ProfilePicMakerApplication.getInstance().getAdManager().getBannerAdSize() != null) {
         // The container height is set from the banner size before the ad view exists, so the
         // space is reserved first.
         this.container.getLayoutParams().height = ProfilePicMakerApplication.getInstance().getAdManager().getBannerAdSize().c(this.display.getApplicationContext());
         this.container.setBackgroundColor(this.display.getResources().getColor(R.color.banner_ad_bg_2));
         this.display.bannerAd = new g_2(this.display.getApplicationContext());
         this.display.bannerAd.setAdUnitId(this.display.getString(R.string.banner_id));
         d_2 adRequest = (new d_2.a_2()).c();
         this.display.bannerAd.setAdSize(ProfilePicMakerApplication.getInstance().getAdManager().getBannerAdSize());
         this.display.bannerAd.b(adRequest);
         // The listener is set after the load call.
         this.display.bannerAd.setAdListener(new CreationDisplay$BannerAdLoader$BannerAdListener(this));
      } else {
         this.container.setVisibility(8);
      }

   }
}
