package com.ralrodor.profile.pic.all.profilepicactivites;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;

import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.NetworkUtils;

import java.util.Objects;

class BordersFramesProfilePicEditActivity$BorderFrameAdapter$FrameDownloadListener implements Animation.AnimationListener {
    final BordersFramesProfilePicEditActivity.BorderFrameAdapter adapter;
    final BordersFramesProfilePicEditActivity.BorderFrameAdapter.BorderFrameViewHolder holder;
    final int position;

    BordersFramesProfilePicEditActivity$BorderFrameAdapter$FrameDownloadListener(BordersFramesProfilePicEditActivity.BorderFrameAdapter borderFrameAdapter, int i, BordersFramesProfilePicEditActivity.BorderFrameAdapter.BorderFrameViewHolder borderFrameViewHolder) {
        this.adapter = borderFrameAdapter;
        this.position = i;
        this.holder = borderFrameViewHolder;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    @SuppressLint({"NotifyDataSetChanged"})
    public void onAnimationEnd(Animation animation) {
        try {
            this.adapter.activity.stopStickerEditing();
            // Set and rebound before branching, so every row redraws with download buttons shown
            // whichever branch follows.
            this.adapter.activity.showDownloadButton = true;
            this.adapter.notifyDataSetChanged();
            // Positions below totalItemCount are shown directly. Higher positions go through the
            // download path.
            if (this.position < this.adapter.activity.totalItemCount) {
                // selectedPosition moves only when the adapter holds exactly defaultItemCount + 4
                // items (10 gives 14). Otherwise showPicAt reuses the previous selection.
                if (this.adapter.getItemCount() == this.adapter.activity.defaultItemCount + 4) {
                    this.adapter.activity.selectedPosition = this.position;
                }
                // 8 is View.GONE.
                this.holder.newBadge.setVisibility(8);
                this.holder.downloadButton.setVisibility(8);
                // apply() writes to disk asynchronously, but the in-memory value changes at once.
                this.adapter.activity.preferencesEditor.putBoolean("newFrame", false);
                this.adapter.activity.preferencesEditor.apply();
                BordersFramesProfilePicEditActivity bordersProfilePicEditActivity = this.adapter.activity;
                bordersProfilePicEditActivity.showPicAt(bordersProfilePicEditActivity.selectedPosition);
            } else if (NetworkUtils.isNetworkAvailable(this.adapter.activity)) {
                this.adapter.activity.preferencesEditor.putBoolean("newFrame", false);
                this.adapter.activity.preferencesEditor.apply();
                try {
                    BordersFramesProfilePicEditActivity bordersProfilePicEditActivity2 = this.adapter.activity;
                    // The frame name is looked up by the item's toString(). This inner catch keeps
                    // a failed lookup or task start from reaching the outer handler.
                    bordersProfilePicEditActivity2.new FrameDownloadTask((String) bordersProfilePicEditActivity2.frameNameMap.get(this.adapter.activity.displayItems.get(this.position).toString()), this.holder.frameImage).execute(new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Dialog dialog2 = new Dialog(this.adapter.activity);
                    // 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
                    dialog2.requestWindowFeature(1);
                    LayoutInflater layoutInflater = (LayoutInflater) this.adapter.activity.getSystemService("layout_inflater");
                    View inflate = layoutInflater != null ? layoutInflater.inflate(R.layout.check_internet_dialog_layout, null) : null;
                    if (inflate != null) {
                        dialog2.setContentView(inflate);
                    }
                    Window window = dialog2.getWindow();
                    // Throws if the dialog has no window, and the inner catch then skips show().
                    Objects.requireNonNull(window);
                    window.setBackgroundDrawableResource(R.color.Transparent);
                    dialog2.show();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
