package com.ralrodor.profile.pic.all.profilepicactivites;

import android.view.animation.Animation;

/**
 * Holds the adapter and the position captured when the item was tapped.
 */
class BordersFramesProfilePicEditActivity$EffectAdapter$FrameSwapListener implements Animation.AnimationListener {
    final BordersFramesProfilePicEditActivity.EffectAdapter adapter;
    final int position;

    BordersFramesProfilePicEditActivity$EffectAdapter$FrameSwapListener(BordersFramesProfilePicEditActivity.EffectAdapter effectAdapter, int i) {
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
     * effectBitmap. If applyEffect throws, neither the field nor the image changes.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            this.adapter.activity.stopStickerEditing();
            BordersFramesProfilePicEditActivity bordersProfilePicEditActivity = this.adapter.activity;
            bordersProfilePicEditActivity.effectBitmap = bordersProfilePicEditActivity.applyEffect(this.position, bordersProfilePicEditActivity.sourceBitmap);
            this.adapter.activity.mainImage.setImageBitmap(this.adapter.activity.effectBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
