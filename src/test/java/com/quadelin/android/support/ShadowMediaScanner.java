/*
 * Takes over the static scanFile of the media scanner connection: the base shadow still keeps its
 * record of the scanned paths, and when a callback is given the app is then told that each path
 * finished, with a media content Uri.
 */
package com.quadelin.android.support;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** The device's media scanner: records the files as Robolectric does, then answers each one. */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        if (callback == null) {
            return;
        }
        // The answers are posted to the main looper rather than made inline, so they arrive only
        // after scanFile returns and a test idles the looper; path i gets id i+1, so two paths get
        // .../media/1 and .../media/2.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int i = 0; i < paths.length; i++) {
                callback.onScanCompleted(paths[i], Uri.parse("content://media/external/images/media/" + (i + 1)));
            }
        });
    }
}
