/*
 * Radio button that shows a drawable from a custom XML attribute above its text; every constructor
 * ends in the three-argument one, which routes that drawable through the overridden setter.
 */
package com.quadelin.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.quadelin.android.R;

public class TabRedio extends AppCompatRadioButton{


    public TabRedio(Context context) {
        this(context, null);
    }

    public TabRedio(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabRedio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyRadioButton);
        // A missing attribute yields null, leaving no top image.
        Drawable drawable = typedArray.getDrawable(0);//获取通过自定义属性设置的图片，其中0是该图片在自定义属性数组中的位置
        typedArray.recycle();
        this.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        if (top != null) {
            // These are pixel bounds, not dp; re-applying with setCompoundDrawables keeps them,
            // while the other sides keep the intrinsic bounds the super call set.
            top.setBounds(0, 0, 32, 32);
        }
        setCompoundDrawables(left, top, right, bottom);
    }
}
