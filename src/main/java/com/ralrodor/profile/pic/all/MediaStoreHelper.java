/*
 * Saves bitmaps as JPEG images into the shared Pictures collection and asks MediaStore to delete
 * items. saveBitmap takes one of two paths by API level. From Android 10 it inserts a pending
 * MediaStore row under a relative path and writes through the resolver. Earlier versions write a
 * file in the public Pictures directory and record its path in the row. Both paths hand the saved
 * location to a MediaScanDeleter and return the content Uri, or null when any step throws;
 * isSdkAbove supplies the version test used by requestDeletePermission.
 */
package com.ralrodor.profile.pic.all;

import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.os.BuildCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import model.MediaItem;

public class MediaStoreHelper {


    /**
     * Attempts the delete directly. Returns null after a successful delete, before API 29, or on
     * any other failure. Otherwise returns the IntentSender for the user's consent prompt; from
     * API 29 a SecurityException that offers no consent prompt is thrown to the caller.
     */
    public static IntentSender requestDeletePermission(Context context, MediaItem mediaItem) {
        IntentSender result = null;
        try{
            context.getContentResolver().delete(
                    Uri.parse(mediaItem.getUri()),
                    MediaStore.MediaColumns._ID + "=?", new String[]{mediaItem.getId().toString()}
            );
        } catch (SecurityException e) {
            // isSdkAbove(P) is true from API 29, where a RecoverableSecurityException carries the
            // consent action; any other SecurityException goes on to the caller as a failed delete.
            if( ! isSdkAbove(Build.VERSION_CODES.P))
                return null;
            if( ! (e instanceof RecoverableSecurityException))
                throw e;
            RecoverableSecurityException securityException = (RecoverableSecurityException) e;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                result = securityException.getUserAction().getActionIntent().getIntentSender();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return result;
    }


    public static boolean isSdkAbove(Integer versionCode) {
        // The comparison is strictly greater than for every version but R, so passing version N
        // means N+1 or newer; for R the answer comes from BuildCompat.isAtLeastR instead. A null
        // argument throws NullPointerException on unboxing.
        return  ( Build.VERSION_CODES.R ==  versionCode)? BuildCompat.isAtLeastR() :Build.VERSION.SDK_INT > versionCode;
    }
    public static Uri saveBitmap(Context context, Bitmap bitmap, String name){
        try{
            ContentResolver resolver = context.getContentResolver();

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ){
                // Only Environment.DIRECTORY_PICTURES and the folder name are joined here. This
                // gives a path relative to the storage root, as RELATIVE_PATH expects, rather than
                // an absolute file; the trailing separator is added below.
                File file = new File( Environment.DIRECTORY_PICTURES, "PROFILE PIC FOR ALL" );
                ContentValues values = new ContentValues();
                values.put( MediaStore.Images.ImageColumns.DISPLAY_NAME, name );
                // DATE_ADDED and DATE_MODIFIED are in seconds and DATE_TAKEN is in milliseconds,
                // hence the division by 1000 on two of them.
                values.put( MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000 );
                values.put( MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis() );
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                values.put( MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000 );
                values.put( MediaStore.Images.ImageColumns.RELATIVE_PATH , file + File.separator );
                // IS_PENDING 1 keeps the new row hidden from other apps while its bytes are
                // written; the update below sets it to 0 to publish the image.
                values.put( MediaStore.Images.ImageColumns.IS_PENDING , 1 );
                Uri uriSaveMedia;
                try{
                    uriSaveMedia = resolver.insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
                    OutputStream outputStream;
                    try{
                        outputStream = resolver.openOutputStream(uriSaveMedia);
                        // Writes JPEG at quality 90 into the stream opened on the Uri from insert.
                        // Any exception from insert, open or write is printed, and the method
                        // falls through to return null.
                        bitmap.compress(Bitmap.CompressFormat.JPEG ,90, outputStream);
                        // The values are cleared so the update changes only the pending flag.
                        values.clear();
                        values.put( MediaStore.Images.ImageColumns.IS_PENDING , 0 );
                        resolver.update(uriSaveMedia, values, null, null );

                        outputStream.flush();
                        outputStream.close();

                        new MediaScanDeleter(context, uriSaveMedia.toString());
                        return uriSaveMedia;
                    } catch( FileNotFoundException e ){
                        e.printStackTrace();
                    } catch ( IOException e ){
                        e.printStackTrace();
                    }
                } catch ( Exception e){
                    e.printStackTrace();
                }
            } else {
                // Before Android 10 the file is written directly into the public Pictures folder,
                // which is created on first use. The MediaStore row points at the file through the
                // DATA column.
                File directory = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES), "PROFILE PIC FOR ALL" );
                if( !directory.exists() )
                    directory.mkdirs();

                // name is used as given for the file name.
                File file = new File( directory, name );

                ContentValues values = new ContentValues();
                values.put( MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath() );
                values.put( MediaStore.Images.ImageColumns.DISPLAY_NAME, name );
                values.put( MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000 );
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                values.put( MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000 );

                Uri uriSaveMedia;
                try{
                    uriSaveMedia = resolver.insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
                    OutputStream outputStream;

                    try{
                        outputStream = new FileOutputStream( file );
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

                        // The update sends the same values again after the bytes are written.
                        resolver.update(uriSaveMedia, values, null, null);

                        outputStream.flush();
                        outputStream.close();

                        // This branch passes the absolute file path, whereas the Android 10 branch
                        // passes the content Uri string.
                        new MediaScanDeleter(context, file.getAbsolutePath());
                        return uriSaveMedia;
                    } catch( FileNotFoundException e ){
                        e.printStackTrace();
                    } catch ( IOException e ){
                        e.printStackTrace();
                    }
                } catch ( Exception e){
                    e.printStackTrace();
                }
            }
        } catch ( Exception ex ){
            ex.printStackTrace();
        }
        // Reached only when an exception was caught in either branch.
        return null;
    }

}
