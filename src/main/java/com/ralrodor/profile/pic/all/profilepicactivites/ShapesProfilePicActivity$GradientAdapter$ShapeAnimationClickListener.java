package com.ralrodor.profile.pic.all.profilepicactivites;

import android.view.View;

/**
 * Handles a click on one gradient item. It keeps the adapter, holder and position so the animation
 * end listener can reach them.
 */
class ShapesProfilePicActivity$GradientAdapter$ShapeAnimationClickListener implements View.OnClickListener {
   final ShapesProfilePicActivity.GradientAdapter gradientAdapter;
   final ShapesProfilePicActivity.GradientAdapter.GradientHolder holder;
   final int position;

   ShapesProfilePicActivity$GradientAdapter$ShapeAnimationClickListener(ShapesProfilePicActivity.GradientAdapter adapter, ShapesProfilePicActivity.GradientAdapter.GradientHolder gradientHolder, int itemPosition) {
      this.gradientAdapter = adapter;
      this.holder = gradientHolder;
      this.position = itemPosition;
   }

   @Override
   public void onClick(View view) {
      this.holder.imageView.startAnimation(this.gradientAdapter.activity.pressAnimation3);
      // The listener is attached after the animation starts. It goes on the shared
      // pressAnimation3, so each click replaces the listener left by an earlier click.
      this.gradientAdapter.activity.pressAnimation3.setAnimationListener(new ShapesProfilePicActivity$GradientAdapter$ShapeAnimationClickListener$GradientAnimationEndListener(this));
   }
}
