package com.nordedex.cloud.tv.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Search box whose left icon and hint are drawn centred while it is empty and unfocused, and
 * start-aligned once the user types.
 */
public class IconCenterEditText extends EditText {

    public IconCenterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable icon = getCompoundDrawables()[0];
        if (icon != null && !isFocused() && length() == 0) {
            CharSequence hint = getHint();
            float hintWidth = hint == null ? 0 : getPaint().measureText(hint.toString());
            float contentWidth = icon.getIntrinsicWidth() + getCompoundDrawablePadding() + hintWidth;
            float freeWidth = getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth;
            canvas.translate(freeWidth / 2, 0);
        }
        super.onDraw(canvas);
    }
}
