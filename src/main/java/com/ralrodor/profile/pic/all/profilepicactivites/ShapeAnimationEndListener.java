/*
 * When a background or shape icon's press animation ends, applies the tapped item to the activity
 * according to the adapter's iconType. For a background, it decodes the picture into baseBitmap,
 * then sets up the blur seek bar, shows the bitmap as it is, or blurs it. For a shape, it records
 * the mask index, decodes the mask and combines it with the photo through applyShapeMask.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

import android.graphics.BitmapFactory;
import android.view.animation.Animation;

class ShapeAnimationEndListener implements Animation.AnimationListener {
    final ShapeClickListener clickListener;
    ShapeAnimationEndListener(ShapeClickListener shapeClickListener) {
        clickListener = shapeClickListener;
    }
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (clickListener.adapter.iconType) {
            case BACKGROUND:
                // The flag is set before decoding, so it stays true even if the decode returns
                // null and nothing else changes.
                clickListener.adapter.activity.pictureBackgroundShown = true;
                clickListener.adapter.activity.baseBitmap = BitmapFactory.decodeResource(clickListener.adapter.activity.getResources(), clickListener.adapter.activity.backgroundIcons[clickListener.position]);
                // BitmapFactory.decodeResource returns null when the resource cannot be decoded,
                // and in that case the previous image stays on screen.
                if (clickListener.adapter.activity.baseBitmap != null) {
                    clickListener.adapter.activity.blurSeekBar.setProgress(clickListener.adapter.activity.blurSeekBar.getProgress());
                    // There are three outcomes: if blur has not been applied yet, setupBlurSeekBar
                    // runs; if the recorded progress is 0, the plain bitmap is shown; otherwise
                    // the bitmap is blurred with the stored blurRadius.
                    if (!clickListener.adapter.activity.blurApplied) {
                        clickListener.adapter.activity.setupBlurSeekBar();
                        return;
                    } else if (clickListener.adapter.activity.seekProgress == 0) {
                        clickListener.adapter.activity.mainImage.setImageBitmap(clickListener.adapter.activity.baseBitmap);
                        return;
                    } else {
                        clickListener.adapter.activity.applyBlur(clickListener.adapter.activity.blurRadius);
                        return;
                    }
                } else {
                    return;
                }
            case SHAPES:
                // maskIndex is recorded even if the mask decode below fails.
                clickListener.adapter.activity.maskIndex = clickListener.position;
                clickListener.adapter.activity.maskBitmap = BitmapFactory.decodeResource(clickListener.adapter.activity.getResources(), clickListener.adapter.activity.maskIcons[clickListener.position]);
                if (clickListener.adapter.activity.maskBitmap != null) {
                    clickListener.adapter.activity.applyShapeMask(clickListener.adapter.activity.shapeImage, clickListener.adapter.activity.maskBitmap, clickListener.adapter.activity.photoBitmap);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
