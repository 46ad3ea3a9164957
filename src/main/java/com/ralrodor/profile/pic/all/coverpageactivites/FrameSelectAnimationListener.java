package com.ralrodor.profile.pic.all.coverpageactivites;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;

import com.ralrodor.profile.pic.all.NetworkUtils;
import com.ralrodor.profile.pic.all.R;

import java.util.Objects;

/**
 * Runs when a frame's tap animation ends. It either previews the frame, starts a FrameDownloadTask
 * for it, or shows the no-internet dialog.
 */
class FrameSelectAnimationListener implements Animation.AnimationListener {
    final BordersCoverPageActivity.FrameAdapter adapter;
    final int position;
    final BordersCoverPageActivity.FrameAdapter.FrameViewHolder holder;

    FrameSelectAnimationListener(BordersCoverPageActivity.FrameAdapter adapter, int position, BordersCoverPageActivity.FrameAdapter.FrameViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;

    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            adapter.activity.hideStickerControls();
            adapter.activity.showDownloadButton = true;
            adapter.notifyDataSetChanged();
            // Positions from itemCount upward take the download path instead of the preview.
            if (position < adapter.activity.itemCount) {
                // selectedPosition changes only when the adapter holds exactly totalCount + 4
                // items. Otherwise the preview below shows the previously selected frame.
                if (adapter.getItemCount() == adapter.activity.totalCount + 4) {
                    adapter.activity.selectedPosition = position;
                }
                holder.newCorner.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                // The "newFrame" flag is cleared on the preview and download paths but stays set
                // when offline.
                adapter.activity.prefsEditor.putBoolean("newFrame", false);
                adapter.activity.prefsEditor.apply();
                adapter.activity.showPreviewFrame(adapter.activity.selectedPosition);
            } else {
                if (NetworkUtils.isNetworkAvailable(adapter.activity)) {
                    adapter.activity.prefsEditor.putBoolean("newFrame", false);
                    adapter.activity.prefsEditor.apply();

                    try {
                        // The download path is looked up in pathMap by the string form of the
                        // display item at this position.
                        adapter.activity.new FrameDownloadTask(adapter.activity.pathMap.get(adapter.activity.displayItems.get(position).toString()), holder.frameImage).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {

                        final Dialog networkDialog = new Dialog(adapter.activity);
                        networkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater inflater = (LayoutInflater) adapter.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = null;
                        if (null != inflater) {
                            dialogView = inflater.inflate(R.layout.check_internet_dialog_layout, null);
                        }
                        if (null != dialogView) {
                            networkDialog.setContentView(dialogView);
                        }
                        // A null window throws here and is caught below, so the dialog is not
                        // shown.
                        Objects.requireNonNull(networkDialog.getWindow()).setBackgroundDrawableResource(R.color.Transparent);
                        networkDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
