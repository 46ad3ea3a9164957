package com.ralrodor.profile.pic.all.stickers;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralrodor.profile.pic.all.R;
import com.google.android.gms.ads.AdListener;

/**
 * Listener whose onAdLoaded() moves the banner into the container.
 */
class CreationDisplay$BannerAdLoader$BannerAdListener extends AdListener {
   final CreationDisplay$BannerAdLoader loader;

   CreationDisplay$BannerAdLoader$BannerAdListener(CreationDisplay$BannerAdLoader adLoader) {
      this.loader = adLoader;
   }

   @Override
   public void onAdLoaded() {
      super.onAdLoaded();
      // Does nothing while the activity is finishing, being recreated for a configuration change,
      // or already destroyed.
      if (!this.loader.display.isFinishing() && !this.loader.display.isChangingConfigurations() && !this.loader.display.isDestroyed()) {
         // Old views are cleared so only one banner sits here. It stays hidden (8) until the
         // slide-in starts, then is shown (0, View.VISIBLE).
         this.loader.container.removeAllViews();
         this.loader.display.bannerAd.setVisibility(8);
         this.loader.container.addView(this.loader.display.bannerAd);
         Animation animation = AnimationUtils.loadAnimation(this.loader.display.getBaseContext(), R.anim.slide_bottom_in);
         animation.setStartOffset(0L);
         this.loader.display.bannerAd.startAnimation(animation);
         this.loader.display.bannerAd.setVisibility(0);
      }

   }
}
