package com.ralrodor.profile.pic.all.profilepicactivites;

import android.view.View;

/**
 * Click handler for one background or shape icon, bound to its holder and list position.
 */
class ShapeClickListener implements View.OnClickListener {
    final ShapesProfilePicActivity.ShapeAdapter adapter;
    final ShapesProfilePicActivity.ShapeAdapter.ShapeHolder holder;
    final int position;
    ShapeClickListener(ShapesProfilePicActivity.ShapeAdapter shapeAdapter, ShapesProfilePicActivity.ShapeAdapter.ShapeHolder shapeHolder, int i) {
        adapter = shapeAdapter;
        holder = shapeHolder;
        position = i;
    }

    @Override
    public void onClick(View view) {
        holder.imageView.startAnimation(adapter.activity.shapePressAnimation);
        // shapePressAnimation is shared across icons and keeps one listener, so the most recent click
        // decides what ends up applied.
        adapter.activity.shapePressAnimation.setAnimationListener(new ShapeAnimationEndListener(this));
    }
}
