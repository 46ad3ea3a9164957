/*
 * Builds 20 colour-square thumbnails from the activity's meterialColors and hands them to
 * AdapterAssignTask, which attaches a new BitmapAdapter to the given RecyclerView.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class ThumbnailLoadTask implements Runnable {
    final ShapesProfilePicActivity activity;
    final RecyclerView recyclerView;
    ThumbnailLoadTask(ShapesProfilePicActivity shapesProfilePicActivity, RecyclerView recyclerView2) {
        activity = shapesProfilePicActivity;
        recyclerView = recyclerView2;
    }

    @Override
    public void run() {
        final ArrayList arrayList = new ArrayList();
        for (int i = 0; i < 20; i++) {
            arrayList.add(activity.createColorSquare(ContextCompat.getColor(activity, activity.meterialColors[i])));
        }
        // runOnUiThread makes the adapter assignment happen on the UI thread, whichever thread ran
        // this task.
        activity.runOnUiThread(new AdapterAssignTask(this, arrayList));
    }
}
