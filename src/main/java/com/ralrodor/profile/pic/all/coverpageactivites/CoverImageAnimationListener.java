package com.ralrodor.profile.pic.all.coverpageactivites;

import android.view.animation.Animation;

/**
 * When the tap animation on an effect ends, applies that effect position to the source bitmap and
 * shows the result.
 */
class CoverImageAnimationListener implements Animation.AnimationListener {
    final BordersCoverPageActivity.EffectAdapter adapter;
    final int position;

    CoverImageAnimationListener(BordersCoverPageActivity.EffectAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Exceptions are printed and dropped. If applyEffect throws, effectBitmap and the
        // displayed image keep their previous values.
        try {
            adapter.activity.hideStickerControls();
            adapter.activity.effectBitmap = adapter.activity.applyEffect(position, adapter.activity.sourceBitmap);
            adapter.activity.mainImage.setImageBitmap(adapter.activity.effectBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
