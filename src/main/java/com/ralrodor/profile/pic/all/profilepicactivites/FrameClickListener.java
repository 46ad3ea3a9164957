package com.ralrodor.profile.pic.all.profilepicactivites;

import android.view.View;

/**
 * Plays the shared button animation. The listener set afterwards replaces any earlier one, so only
 * the latest tap acts when it ends.
 */
class FrameClickListener implements View.OnClickListener {
    final int position;
    final BordersForProfileDownloadActivity.FrameAdapter adapter;

    FrameClickListener(BordersForProfileDownloadActivity.FrameAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;

    }

    @Override
    public void onClick(View view) {
        view.startAnimation(adapter.activity.buttonAnim);
        adapter.activity.buttonAnim.setAnimationListener(new ClickAnimationListener(this));

    }
}
