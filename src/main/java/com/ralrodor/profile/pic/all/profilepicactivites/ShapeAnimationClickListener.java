package com.ralrodor.profile.pic.all.profilepicactivites;

import android.view.View;

/**
 * Handles a click on one gradient item. It keeps the adapter, holder and position so the animation
 * end listener can reach them.
 */
class ShapeAnimationClickListener implements View.OnClickListener {
   final ShapesProfilePicActivity.GradientAdapter adapter;
   final ShapesProfilePicActivity.GradientAdapter.GradientHolder holder;
   final int position;

   ShapeAnimationClickListener(ShapesProfilePicActivity.GradientAdapter adapter, ShapesProfilePicActivity.GradientAdapter.GradientHolder gradientHolder, int itemPosition) {
      this.adapter = adapter;
      this.holder = gradientHolder;
      this.position = itemPosition;
   }

   @Override
   public void onClick(View view) {
      this.holder.imageView.startAnimation(this.adapter.activity.gradientPressAnimation);
      // The listener is attached after the animation starts. It goes on the shared
      // gradientPressAnimation, so each click replaces the listener left by an earlier click.
      this.adapter.activity.gradientPressAnimation.setAnimationListener(new GradientAnimationEndListener(this));
   }
}
