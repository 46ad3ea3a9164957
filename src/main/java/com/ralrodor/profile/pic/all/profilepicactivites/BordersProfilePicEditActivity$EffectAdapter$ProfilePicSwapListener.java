package com.ralrodor.profile.pic.all.profilepicactivites;

import android.view.animation.Animation;

/**
 * Holds the adapter and the position captured when the item was tapped.
 */
class BordersProfilePicEditActivity$EffectAdapter$ProfilePicSwapListener implements Animation.AnimationListener {
    final BordersProfilePicEditActivity.EffectAdapter adapter;
    final int position;

    BordersProfilePicEditActivity$EffectAdapter$ProfilePicSwapListener(BordersProfilePicEditActivity.EffectAdapter effectAdapter, int i) {
        this.adapter = effectAdapter;
        this.position = i;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Runs after the tap animation. Each pick starts from sourceBitmap, not from the last
     * resultBitmap. If applyEffect throws, neither the field nor the image changes.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            BordersProfilePicEditActivity.clearStickerSelection();
            BordersProfilePicEditActivity bordersProfilePicEditActivity = this.adapter.activity;
            bordersProfilePicEditActivity.resultBitmap = bordersProfilePicEditActivity.applyEffect(this.position, bordersProfilePicEditActivity.sourceBitmap);
            this.adapter.activity.mainImageView.setImageBitmap(this.adapter.activity.resultBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
