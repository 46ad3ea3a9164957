/*
 * Posted to the UI thread once the thumbnails exist, it wraps them in a new BitmapAdapter, stores
 * that adapter on the activity and attaches it to the task's RecyclerView.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

import java.util.ArrayList;

class AdapterAssignTask implements Runnable {
    final ThumbnailLoadTask task;
    final ArrayList thumbnails;
    AdapterAssignTask(ThumbnailLoadTask thumbnailLoadTask, ArrayList arrayList) {
        task = thumbnailLoadTask;
        thumbnails = arrayList;
    }

    @Override
    public void run() {
        task.activity.colorAdapter = task.activity.new BitmapAdapter(task.activity, thumbnails);
        task.recyclerView.setAdapter(task.activity.colorAdapter);
    }
}
