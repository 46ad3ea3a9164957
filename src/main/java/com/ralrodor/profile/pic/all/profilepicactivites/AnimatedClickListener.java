package com.ralrodor.profile.pic.all.profilepicactivites;

import android.view.View;

/**
 * Click handler for one colour swatch, bound to its holder and list position.
 */
class AnimatedClickListener implements View.OnClickListener {
    final ShapesProfilePicActivity.BitmapAdapter adapter;
    final ShapesProfilePicActivity.BitmapAdapter.BitmapHolder holder;
    final int position;
    AnimatedClickListener(ShapesProfilePicActivity.BitmapAdapter bitmapAdapter, ShapesProfilePicActivity.BitmapAdapter.BitmapHolder bitmapHolder, int i) {
        adapter = bitmapAdapter;
        holder = bitmapHolder;
        position = i;
    }

    @Override
    public void onClick(View view) {
        this.holder.imageView.startAnimation(this.adapter.activity.colorPressAnimation);
        // colorPressAnimation is shared by all swatches and holds one listener, so the latest click
        // decides what runs when it ends.
        this.adapter.activity.colorPressAnimation.setAnimationListener(new ImageResetAnimationListener(this));
    }
}
