package com.ralrodor.profile.pic.all.crop;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.StorageDirs;
import com.ralrodor.profile.pic.all.coverpageactivites.BordersCoverPageActivity;
import com.ralrodor.profile.pic.all.profilepicactivites.BordersFramesProfilePicEditActivity;
import com.ralrodor.profile.pic.all.profilepicactivites.BordersProfilePicEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The crop screen every picked photo passes through. It shows the photo of "save_path" with a
 * crop rectangle of aspectX:aspectY. Done saves the crop and, by "tell", returns its path as
 * "image_path" (5) or opens the editor of the chosen frame with it (4, 6, 7). Cancel and Back
 * return RESULT_CANCELED.
 */
public class CropImage extends LifecycleHostActivity {
    /** Longest side a photo is decoded at, so a large photo fits in memory. */
    private static final int MAX_SIDE = 2048;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CropImageView cropView;
    private Bitmap bitmap;
    private boolean scale;
    private int outputX;
    private int outputY;
    private int tell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra("save_path");
        try {
            bitmap = source == null ? null : loadPhoto(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.crop_load_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        scale = getIntent().getBooleanExtra("scale", true);
        // outputX and outputY of 0 keep the cropped pixels as they are.
        outputX = getIntent().getIntExtra("outputX", 0);
        outputY = getIntent().getIntExtra("outputY", 0);
        tell = getIntent().getIntExtra("tell", 5);

        setContentView(R.layout.crop_image);
        cropView = findViewById(R.id.crop_view);
        cropView.setImage(bitmap, getIntent().getIntExtra("aspectX", 1), getIntent().getIntExtra("aspectY", 1));
        findViewById(R.id.crop_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.crop_done).setOnClickListener(v -> saveCrop());
    }

    /**
     * Decodes the photo at most MAX_SIDE on its longest side, turned upright by the orientation
     * MediaStore holds for it.
     */
    private Bitmap loadPhoto(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(uri);
        Bitmap photo = BitmapFactory.decodeStream(in, null, options);
        in.close();
        int rotation = 0;
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                rotation = cursor.getInt(0);
            }
        } catch (Exception e) {
            // Not every source has an orientation column; such a photo is shown as it is stored.
        }
        return photo == null || rotation == 0 ? photo : BitmapUtils.rotateBitmap(photo, rotation);
    }

    /** Saves the crop in the background, then goes on by "tell". */
    private void saveCrop() {
        final Rect rect = cropView.getCropRect();
        BitmapUtils.runWithProgress(this, null, getString(R.string.crop_saving), () -> {
            final String path = writeCrop(rect);
            handler.post(() -> onCropSaved(path));
        }, handler);
    }

    /**
     * Cuts rect out of the photo, sizes it to outputX by outputY when both are set and writes it
     * as a JPEG in the app's storage. Returns its path, or null when it could not be written.
     */
    private String writeCrop(Rect rect) {
        try {
            Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
            if (outputX > 0 && outputY > 0) {
                cropped = BitmapUtils.cropBitmap(new Matrix(), cropped, outputX, outputY, scale);
            }
            File dir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.crop/");
            dir.mkdirs();
            File file = new File(dir, "cropped_image.jpg");
            FileOutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * tell 4, 7 and 6 open the frames, borders and cover editor with the crop and the chosen frame;
     * any other tell returns the crop's path to the caller.
     */
    private void onCropSaved(String path) {
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else if (tell == 4 || tell == 6 || tell == 7) {
            Intent intent = new Intent(getApplicationContext(), tell == 4 ? BordersFramesProfilePicEditActivity.class
                    : tell == 7 ? BordersProfilePicEditActivity.class : BordersCoverPageActivity.class);
            intent.putExtra("final_image_path", path);
            intent.putExtra("frame_position", getIntent().getIntExtra("frame_icon_position", 0));
            if (tell == 4) {
                intent.putExtra("boarders_category", getIntent().getIntExtra("boarders_category", 0));
            } else if (tell == 6) {
                intent.putExtra("boarders_category1", getIntent().getIntExtra("boarders_category1", 0));
            }
            startActivity(intent);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("image_path", path));
        }
        finish();
    }
}
