/*
 * Asks the Android media scanner to index a batch of files. scanFiles stores the paths and MIME
 * types and opens the connection. onMediaScannerConnected then queues one scan per path.
 * onScanCompleted counts the finished scans and disconnects once the count reaches the batch size.
 */
package com.quadelin.android.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * 通知Android系统扫描媒体文件
 */
public class MediaScanner
        implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection mediaScanConn = null;
    private String[] filePaths;
    private String[] mimeTypes;

    /**
     * Counts the completed scans of the current batch. It is reset to zero when it reaches
     * fileCount, so a later batch starts again from zero.
     */
    private int scanTimes = 0;
    // filePaths is cleared once the scans are queued, so the total is kept here
    private int fileCount = 0;

    public MediaScanner(Context context) {
        mediaScanConn = new MediaScannerConnection(context, this);
    }

    /**
     * 通知系统扫描某些路径，同时为对应路径下的文件指定mime type
     */
    public void scanFiles(String[] filePaths, String[] mimeTypes) {
        this.filePaths = filePaths;
        this.mimeTypes = mimeTypes;
        fileCount = filePaths == null ? 0 : filePaths.length;
        mediaScanConn.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // mimeTypes is read at the same index as filePaths, so it must be at least as long.
        for (int i=0; i<filePaths.length; i++) {
            mediaScanConn.scanFile(filePaths[i], mimeTypes[i]);
        }

        filePaths = null;
        mimeTypes = null;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d("MerchantApp", "onScanCompleted");
        scanTimes ++;
        Log.d("MerchantApp", "scanTime::" + scanTimes + "  path::" + path + "  size:" + fileCount);
        // Example: with three paths, the third callback raises scanTimes to 3, which equals
        // fileCount, so the connection closes.
        if (scanTimes == fileCount) {
            Log.d("MerchantApp", "onScanCompleted");
            mediaScanConn.disconnect();
            scanTimes = 0;
        }
    }

}
