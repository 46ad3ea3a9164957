/*
 * Runs after the tap animation and acts on the position and holder captured at bind time. A
 * bundled or saved cell clears "newFrame", stores its frame index in selectedFrame and opens the
 * gallery with request code 1. A remote cell needs a connection: it stores the count of ad slots
 * before it and starts FrameDownloadTask for the matching pending URL. 56 items means the six ad
 * slots are present; any other count is treated as having none.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.ralrodor.profile.pic.all.custom_gallery.GalleryActivity;

/**
 * Decides what a tap does once the button animation ends, using the position and holder captured
 * at bind time.
 */
class ClickAnimationListener implements Animation.AnimationListener {
    /**
     * Supplies the tapped position, its holder and the adapter.
     */
    final FrameClickListener clickListener;

    ClickAnimationListener(FrameClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Below totalCount means a bundled or saved cell.
        if (clickListener.position < clickListener.adapter.totalCount) {
            clickListener.holder.newCorner.setVisibility(View.GONE);
            clickListener.adapter.activity.prefsEditor.putBoolean("newFrame", false);
            clickListener.adapter.activity.prefsEditor.apply();
            // Skip the ad slots to get the frame index
            if (clickListener.adapter.getItemCount() == 56) {
                if (clickListener.position < 8) {
                    clickListener.adapter.activity.selectedFrame = clickListener.position;
                } else if (clickListener.position < 17) {
                    // Example: position 12 with 56 items comes after one slot (8), so the frame
                    // index is 11.
                    clickListener.adapter.activity.selectedFrame = clickListener.position - 1;
                } else if (clickListener.position < 26) {
                    clickListener.adapter.activity.selectedFrame = clickListener.position - 2;
                } else if (clickListener.position < 35) {
                    clickListener.adapter.activity.selectedFrame = clickListener.position - 3;
                } else if (clickListener.position < 44) {
                    clickListener.adapter.activity.selectedFrame = clickListener.position - 4;
                } else if (clickListener.position < 53) {
                    clickListener.adapter.activity.selectedFrame = clickListener.position - 5;
                } else {
                    clickListener.adapter.activity.selectedFrame = clickListener.position - 6;
                }
            } else {
                // With no slots, the position is already the frame index.
                clickListener.adapter.activity.selectedFrame = clickListener.position;
            }

            Intent intent = new Intent(clickListener.adapter.activity.getApplicationContext(), GalleryActivity.class);
            intent.putExtra("from", "boarders_download");
            // Request code 1 is the one onActivityResult handles.
            clickListener.adapter.activity.startActivityForResult(intent, 1);

        } else {
            // Remote cell: a download is tried only when isOnline reports a connection.
            if (clickListener.adapter.activity.isOnline(clickListener.adapter.activity)) {

                clickListener.adapter.activity.prefsEditor.putBoolean("newFrame", false);
                clickListener.adapter.activity.prefsEditor.apply();

                // Number of ad slots before the clicked position
                if (clickListener.adapter.getItemCount() == 56) {
                    if (clickListener.position < 8) {
                        clickListener.adapter.activity.selectedFrame = 0;
                    } else if (clickListener.position < 17) {
                        clickListener.adapter.activity.selectedFrame = 1;
                    } else if (clickListener.position < 26) {
                        clickListener.adapter.activity.selectedFrame = 2;
                    } else if (clickListener.position < 35) {
                        clickListener.adapter.activity.selectedFrame = 3;
                    } else if (clickListener.position < 44) {
                        clickListener.adapter.activity.selectedFrame = 4;
                    } else if (clickListener.position < 53) {
                        clickListener.adapter.activity.selectedFrame = 5;
                    } else {
                        clickListener.adapter.activity.selectedFrame = 6;
                    }
                } else {
                    // With no slots, no slot comes before the cell.
                    clickListener.adapter.activity.selectedFrame = 0;
                }


                // The task gets totalCount as its position, which it uses only to scroll after the
                // download.
                try {
                    // URL index = position - 4 bundled - saved frames in the grid - ad slots before
                    // it. With nothing saved and 56 items, position 10 gives 10 - 4 - 0 - 1 = 5,
                    // the sixth URL.
                    clickListener.adapter.activity.new FrameDownloadTask(
                            clickListener.adapter.activity.pendingFrameUrls.get(clickListener.position - clickListener.adapter.activity.bundledFrames.length - clickListener.adapter.activity.downloadedPaths.size() - clickListener.adapter.activity.selectedFrame),
                            clickListener.holder.image,
                            clickListener.adapter.totalCount
                    ).execute();
                } catch (Exception exception) {
                    exception.printStackTrace();

                }
            } else {
                // Offline taps on remote cells only show a toast.
                Toast.makeText(clickListener.adapter.activity.getApplicationContext(), "Network not Connected", Toast.LENGTH_SHORT).show();
            }


        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
