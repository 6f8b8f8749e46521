// Replacement for SimpleCropView (com.isseiaoki:simplecropview, not served by Maven Central): the
// image helpers the search flow uses, reading EXIF orientation with the platform's ExifInterface
// and decoding down-sampled bitmaps with BitmapFactory.
package com.isseiaoki.simplecropview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class Utils {
    private static final int SIZE_DEFAULT = 2048;

    private Utils() {
    }

    /**
     * The EXIF orientation constant of the image, or ExifInterface.ORIENTATION_UNDEFINED when it
     * cannot be read.
     */
    public static int getExifOrientation(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * The matrix that shows an image of the given EXIF orientation upright.
     */
    public static Matrix getMatrixFromExifOrientation(int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180.0f);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1.0f, -1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90.0f);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(-90.0f);
                matrix.postScale(1.0f, -1.0f);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90.0f);
                matrix.postScale(1.0f, -1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(-90.0f);
                break;
            default:
                break;
        }
        return matrix;
    }

    /**
     * The largest bitmap side to decode to. The library asks OpenGL for its maximum texture size
     * and falls back to 2048 when, as on the decoding thread here, no GL context answers.
     */
    public static int getMaxSize() {
        return SIZE_DEFAULT;
    }

    /**
     * Decodes the image halving it until both sides are at most requestSize; null when it cannot
     * be opened or decoded.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri sourceUri, int requestSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(sourceUri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        int inSampleSize = 1;
        while (options.outWidth / inSampleSize > requestSize || options.outHeight / inSampleSize > requestSize) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        try (InputStream in = context.getContentResolver().openInputStream(sourceUri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
