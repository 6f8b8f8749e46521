/*
 * Draws one externally supplied bitmap at the view's top-left corner, shrinking it to the screen
 * width when it is wider. setBitmapSource stores the bitmap together with the current screen width
 * and requests a redraw; onDraw reads both fields, so nothing is drawn until that call has been
 * made.
 */
package com.quadelin.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.quadelin.android.MyApplication;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.dragviewpager.util.ScreenUtils;

public class PuzzleView extends View {
    private Bitmap mMergedBitmap;
    private int screenWidth;

    public PuzzleView(Context context) {
        super(context);
    }

    public PuzzleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != mMergedBitmap){
            LogUtil.d("mMerge---not null:" + mMergedBitmap.getWidth() + "  screemWidth---:" + screenWidth);
            // Only wider bitmaps are scaled; narrower ones are drawn at natural size. Example: a
            // 2160x1200 bitmap on a 1080-wide screen gives ratio 0.5 and draws at 1080x600,
            // keeping its aspect ratio.
            if (mMergedBitmap.getWidth() > screenWidth){
                float ratio = (float) screenWidth / mMergedBitmap.getWidth();
                LogUtil.d("mMerge---not null:" + ratio);
                int drawW =  (int)(mMergedBitmap.getWidth() * ratio);
                int drawH = (int)(mMergedBitmap.getHeight() * ratio);
                LogUtil.d("drawW---:" + drawW + "  drawH----:" + drawH);
                Bitmap bitmap = Bitmap.createScaledBitmap(mMergedBitmap,drawW ,drawH ,false);
                canvas.drawBitmap(bitmap,0,0,null);
            }else {
                LogUtil.d("mMerge---is null");
                canvas.drawBitmap(mMergedBitmap, 0, 0, null);
            }
        }
        super.onDraw(canvas);
    }

    public void setBitmapSource(Bitmap bitmap){
        this.mMergedBitmap = bitmap;
        screenWidth = ScreenUtils.getScreenWidth(MyApplication.getAppContext());
        postInvalidate();
    }
}
