package com.ralrodor.profile.pic.all.crop;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

/** A collection of various utilities used by the crop components. */
class BitmapUtils {

    /** Returns the given {@code bitmap}, rotated by {@code degrees}. */
    static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        // createBitmap sizes the output to the rotated bounds, so 90 degrees turns 200x100 into
        // 100x200.
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
    }

    /** Runs {@code task} on a background thread while a progress dialog is shown. */
    static void runWithProgress(LifecycleHostActivity activity, String title, String message,
                                Runnable task, Handler handler) {
        // Indeterminate and not cancelable by the user.
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        // The dismissal is posted through handler, so handler must run on the thread that owns the
        // dialog.
        new Thread(new ProgressTask(activity, task, dialog, handler)).start();
    }

    /**
     * Scale and crop the bitmap based on the given apsect ratio.
     * Without scaling, a bitmap smaller than the desired size is centered on a new canvas.
     * Otherwise the image is scaled based on its shorter edge and
     * then cropped on the longer edge around the center.
     *
     * @param matrix matrix used for the scaling
     * @param bitmap source bitmap
     * @param desiredWidth desired width
     * @param desiredHeight desired height
     * @param shouldScale whether to scale the output to match the desired width x height
     * @return cropped bitmap
     */
    static Bitmap cropBitmap(
            Matrix matrix,
            Bitmap bitmap,
            int desiredWidth,
            int desiredHeight,
            boolean shouldScale) {
        // A positive offset means the bitmap is larger than the target on that axis.
        int xOffset = bitmap.getWidth() - desiredWidth;
        int yOffset = bitmap.getHeight() - desiredHeight;

        // Example: 100x300 into 200x200 gives src (0,50)-(100,250) and dst (50,0)-(150,200). It is
        // centered horizontally and cropped vertically, and the uncovered area stays transparent.
        if (!shouldScale && (xOffset < 0 || yOffset < 0)) {
            Bitmap result =
                    Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            int left = Math.max(0, xOffset / 2);
            int right = Math.min(desiredWidth, bitmap.getWidth()) + left;
            int top = Math.max(0, yOffset / 2);
            int bottom = Math.min(desiredHeight, bitmap.getHeight()) + top;
            Rect src = new Rect(left, top, right, bottom);
            int xOffset0 = (desiredWidth - src.width()) / 2;
            int yOffset0 = (desiredHeight - src.height()) / 2;
            Rect dst = new Rect(xOffset0, yOffset0, desiredWidth - xOffset0, desiredHeight - yOffset0);
            canvas.drawBitmap(bitmap, src, dst, null);
            return result;
        } else {
            float widthRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            float desiredRatio = (float) desiredWidth / (float) desiredHeight;
            // Scale by the edge that must match exactly. The other edge then ends up at least as
            // large and is cropped.
            if (widthRatio > desiredRatio) {
                // wider
                float scale = (float) desiredHeight / (float) bitmap.getHeight();
                // 当缩放后的高度不在 [0.9, 1] 区间时进行缩放
                if (scale < 0.9F || scale > 1.0F) {
                    // This overwrites the caller's matrix.
                    matrix.setScale(scale, scale);
                } else {
                    // A scale in [0.9, 1] skips resampling and crops the source directly. For
                    // example, 1050 rows for 1000 gives 0.952 and loses 25 rows at the top and
                    // bottom.
                    matrix = null;
                }
            } else {
                // taller
                float scale = (float) desiredWidth / (float) bitmap.getWidth();
                // 当缩放后的宽度不在 [0.9, 1] 区间时进行缩放
                if (scale < 0.9F || scale > 1.0F) {
                    matrix.setScale(scale, scale);
                } else {
                    matrix = null;
                }
            }

            Bitmap scaledBitmap = bitmap;
            if (matrix != null) {
                scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // Half of the excess is dropped on each side. For example, a scaled width of 1300 for
            // 1000 starts the crop at x = 150.
            xOffset = Math.max(0, scaledBitmap.getWidth() - desiredWidth);
            yOffset = Math.max(0, scaledBitmap.getHeight() - desiredHeight);

            Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, xOffset / 2, yOffset / 2, desiredWidth, desiredHeight);
            // Only the intermediate scaled copy is recycled here, never the input bitmap nor the
            // scaled copy when createBitmap hands it back as the crop itself.
            if (scaledBitmap != bitmap && scaledBitmap != croppedBitmap) {
                scaledBitmap.recycle();
            }

            return croppedBitmap;
        }
    }

    /** Implementation for {@link #runWithProgress}. */
    private static class ProgressTask extends LifecycleHostActivity.NoOpLifecycleListener implements Runnable {
        private final ProgressDialog dialog;
        private final LifecycleHostActivity activity;
        private final Runnable task;
        private final Handler handler;

        ProgressTask(LifecycleHostActivity activity, Runnable task,
                     ProgressDialog dialog, Handler handler) {
            this.activity = activity;
            this.dialog = dialog;
            this.task = task;
            // Registered before the thread starts, so lifecycle events during the task reach the
            // dialog.
            activity.addListener(this);
            this.handler = handler;
        }

        @Override public void onDestroyed(LifecycleHostActivity activity) {
            // Dismiss at once, then drop any posted dismissal so it does not run a second time.
            dismissRunnable.run();
            handler.removeCallbacks(dismissRunnable);
        }

        @Override public void onStarted(LifecycleHostActivity activity) {
            dialog.show();
        }

        @Override public void onStopped(LifecycleHostActivity activity) {
            dialog.hide();
        }

        @Override public void run() {
            try {
                task.run();
            } finally {
                // In finally, so the dialog is dismissed even when the task throws.
                handler.post(dismissRunnable);
            }
        }

        private final Runnable dismissRunnable = new Runnable() {
            @Override public void run() {
                activity.removeListener(ProgressTask.this);
                // Dismiss only while the dialog still has a window.
                if (dialog.getWindow() != null) {
                    dialog.dismiss();
                }
            }
        };
    }
}
