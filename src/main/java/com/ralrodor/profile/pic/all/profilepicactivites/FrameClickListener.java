/*
 * Plays the shared button animation on a tapped frame and hands the tap to a
 * ClickAnimationListener.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

import android.view.View;

class FrameClickListener implements View.OnClickListener {
    final int position;
    final BordersForProfileDownloadActivity.FrameAdapter adapter;
    final BordersForProfileDownloadActivity.FrameAdapter.FrameViewHolder holder;

    FrameClickListener(BordersForProfileDownloadActivity.FrameAdapter adapter, BordersForProfileDownloadActivity.FrameAdapter.FrameViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;

    }

    @Override
    public void onClick(View view) {
        view.startAnimation(adapter.activity.buttonAnim);
        // The listener is set on the shared animation after it starts and replaces the previous
        // tap's listener.
        adapter.activity.buttonAnim.setAnimationListener(new ClickAnimationListener(this));

    }
}
