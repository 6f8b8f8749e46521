/*
 * Resizes an activity's content view so it fits above the soft keyboard. The constructor adds a
 * global layout listener to the first child of android.R.id.content. On each layout pass,
 * resizeChild measures the visible window height; when it has changed, it sets the child's height
 * to that visible height, or back to the full root height.
 */
package com.quadelin.android.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 输入法适配
 */

public class SoftKeyboardAdapter {

    /**
     * Activity的内容区域
     */
    private View childOfContent;
    /**
     * 记录内容区域之前的可用区域大小
     */
    private int usableHeightPre;
    private FrameLayout.LayoutParams layoutParams;

    public SoftKeyboardAdapter(Activity activity){
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(() -> resizeChild());
        layoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
    }

    /**
     * 改变子视图的大小
     */
    private void resizeChild(){
        int usableHeightNow = computeUsableHeight();
        if(usableHeightNow!= usableHeightPre){
            int rootViewHeight = childOfContent.getRootView().getHeight();
            // 不可用区域大小
            int heightDiff = rootViewHeight - usableHeightNow;
            // Worked example: with a 2000 px root and 1200 px visible, heightDiff is 800, which is
            // above 500, so the child is set to 1200 px. With 1900 px visible, the 100 px gap is
            // under a quarter, so the full height is kept.
            if(heightDiff>rootViewHeight/4){
                // 不可用区域大小大于根布视图的1/4，说明软键盘弹出
                layoutParams.height = rootViewHeight - heightDiff;
            }else{
                layoutParams.height = rootViewHeight;
            }
            childOfContent.requestLayout();
            // Storing the measured height means the layout pass triggered by requestLayout finds
            // no change and does not resize again.
            usableHeightPre = usableHeightNow;
        }
    }

    /**
     * 计算可用区域大小
     */
    private int computeUsableHeight(){
        Rect rect = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(rect);
        return (rect.bottom - rect.top);
    }

    /**
     * 通过Activity适配输入法
     * @param activity
     */
    public static void adaptiveSoftKeyboard(Activity activity){
        new SoftKeyboardAdapter(activity);
    }


}
