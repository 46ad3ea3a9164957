package com.ralrodor.profile.pic.all;

import android.os.Build;

/**
 * Choices that follow the Android version the app runs on.
 */
public class SortPreferences {

    /**
     * Android 13 and later ask for READ_MEDIA_IMAGES.
     */
    public static boolean usesMediaImagesPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Android 10 to 12 save through MediaStore and only need to read storage.
     */
    public static boolean usesReadStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Before Android 10 the saved pictures carry no DATE_TAKEN, so the newest-first order comes
     * out oldest first and is reversed.
     */
    public static boolean isReverseOrder() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
}
