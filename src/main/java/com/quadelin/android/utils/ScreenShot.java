package com.quadelin.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what the activity's window shows as a PNG under <external>/ScreenShot/; getPath gives the
 * file of the last shot (also when writing it failed, so the upload of it fails in turn).
 */
public class ScreenShot {

    private static String path;

    public static void shoot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(Environment.getExternalStorageDirectory(), "ScreenShot");
        dir.mkdirs();
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        path = file.getAbsolutePath();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
    }

    public static String getPath() {
        return path;
    }
}
