/*
 * Asks the platform media scanner to rescan one file path. The constructor connects, the connected
 * callback requests the scan with no MIME type, and the completion callback disconnects, so each
 * instance handles one scan of its path.
 */
package com.ralrodor.profile.pic.all;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanDeleter implements MediaScannerConnection.MediaScannerConnectionClient{

    private final String path;
    private final MediaScannerConnection mediaScanCon;

    public MediaScanDeleter(Context context, String path){
        this.path = path;
        mediaScanCon = new MediaScannerConnection(context, this);
        mediaScanCon.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mediaScanCon.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mediaScanCon.disconnect();
    }
}
