/*
 * When a colour swatch's press animation ends, replaces the main image with that swatch's colour
 * resource.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

import android.view.animation.Animation;
import android.widget.ImageView;

class ImageResetAnimationListener implements Animation.AnimationListener {
    final AnimatedClickListener clickListener;
    ImageResetAnimationListener(AnimatedClickListener animatedClickListener) {
        clickListener = animatedClickListener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A colour replaces any picture background, so the blur bar stops changing the image.
        clickListener.adapter.activity.pictureBackgroundShown = false;
        ImageView view = clickListener.adapter.activity.mainImage;
        // The swatch position indexes meterialColors, the same array ThumbnailLoadTask reads for
        // its first 20 swatches. A position past the array's length throws
        // ArrayIndexOutOfBoundsException.
        view.setImageResource(clickListener.adapter.activity.meterialColors[clickListener.position]);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
