package com.quadelin.android.utils.imageUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges up to four image files into one picture: two to a row on a white ground, each image
 * scaled to the cell width, with a margin round the picture and a gap between the images.
 */
public class ImageMergeUtil {
    private static final int MAX = 4;
    private static final int CELL_WIDTH = 480;
    private static ImageMergeUtil sInstance;

    private final List<String> mPaths = new ArrayList<>();
    private int mMargin;
    private int mSpace;

    public static synchronized ImageMergeUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ImageMergeUtil();
        }
        return sInstance;
    }

    /**
     * The files to merge (the first four are kept), the margin round the picture and the gap
     * between the images, in pixels.
     */
    public void initImage(ArrayList<String> paths, int margin, int space) {
        mPaths.clear();
        mPaths.addAll(paths.subList(0, Math.min(MAX, paths.size())));
        mMargin = margin;
        mSpace = space;
    }

    /**
     * The merged picture, or null when no file decodes.
     */
    public Bitmap mergeBitmaps() {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (String path : mPaths) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        if (bitmaps.isEmpty()) {
            return null;
        }
        int columns = bitmaps.size() == 1 ? 1 : 2;
        int rows = (bitmaps.size() + columns - 1) / columns;
        int[] rowHeights = new int[rows];
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap b = bitmaps.get(i);
            rowHeights[i / columns] = Math.max(rowHeights[i / columns], CELL_WIDTH * b.getHeight() / b.getWidth());
        }
        int width = mMargin * 2 + columns * CELL_WIDTH + (columns - 1) * mSpace;
        int height = mMargin * 2 + (rows - 1) * mSpace;
        for (int h : rowHeights) {
            height += h;
        }
        Bitmap merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawColor(Color.WHITE);
        int top = mMargin;
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap b = bitmaps.get(i);
            int column = i % columns;
            if (i > 0 && column == 0) {
                top += rowHeights[i / columns - 1] + mSpace;
            }
            int left = mMargin + column * (CELL_WIDTH + mSpace);
            Rect dst = new Rect(left, top, left + CELL_WIDTH, top + CELL_WIDTH * b.getHeight() / b.getWidth());
            canvas.drawBitmap(b, null, dst, null);
            b.recycle();
        }
        return merged;
    }
}
