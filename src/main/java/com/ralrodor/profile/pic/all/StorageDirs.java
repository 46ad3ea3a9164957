package com.ralrodor.profile.pic.all;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageDirs {

    /**
     * Uses the app's external files directory when media is mounted. It falls back to internal
     * files when media is unmounted or getExternalFilesDir returns null.
     */
    public static String getStoragePath(Context context){
        String path = "";
        if( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ){
            // We can read and write the media
            File file = context.getExternalFilesDir(null);
            path = file == null ? context.getFilesDir().getAbsolutePath() : file.getAbsolutePath();
        } else {
            // Load another directory, probably local memory
            path = context.getFilesDir().getAbsolutePath();
        }
        return path;
    }

}
