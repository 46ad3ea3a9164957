package com.ralrodor.profile.pic.all;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts test photos into MediaStore (Robolectric's media provider), as a camera or another app
 * would, and reads saved pictures and views back.
 */
public final class TestPhotos {

    private static long lastId = 1000;

    private TestPhotos() {
    }

    /**
     * Saves a width x height JPEG of one colour as Pictures/folder/name, taken at takenMillis, and
     * returns its content uri.
     */
    public static Uri insert(Context context, String folder, String name, int width, int height, int color, long takenMillis) throws Exception {
        ContentValues values = new ContentValues();
        // Each test gets a new media store, but Glide lives as long as the test process: ids unique
        // in the process keep an earlier test's picture from coming back under the same uri.
        values.put(MediaStore.Images.Media._ID, ++lastId);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folder + "/");
        values.put(MediaStore.Images.Media.DATE_TAKEN, takenMillis);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A device names the bucket after the photo's own folder; Robolectric's provider after
        // the top folder.
        values.clear();
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        values.put(MediaStore.Images.Media.BUCKET_ID, folder.hashCode());
        context.getContentResolver().update(uri, values, null, null);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return uri;
    }

    public static Uri insert(Context context, String folder, String name) throws Exception {
        return insert(context, folder, name, 400, 300, Color.rgb(200, 80, 40), System.currentTimeMillis());
    }

    /** The picture stored under uri, as the app saved it. */
    public static Bitmap read(Context context, Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** What the view shows now, drawn at its laid-out size. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
