/*
 * TextView that stores a lamp mode type, a bound position and a select mode. The bound position
 * drives the selected state, and the select mode chooses the background.
 */
package com.vellenia.headlight.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vellenia.headlight.R;

@SuppressLint("AppCompatCustomView")
public class MyTextView extends TextView {

    /**
     * 灯具模式
     */
    private int modeType;
    /**
     * 绑定的位置
     */
    private int bindingPosition;
    /**
     * Holds the last mode passed to setSelectMode, returned unchanged by getSelectMode.
     */
    private int selectMode;
    /**
     * Compared against selectMode in setSelectMode, where only BOUND gets special handling.
     */
    public static final int UNBOUND = 17;
    public static final int BOUND = 18;

    public MyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSelectMode() {
        return selectMode;
    }

    /**
     * Only BOUND falls back to the default green background when drawable is null; any other
     * mode applies drawable as given, null included.
     */
    public void setSelectMode(int selectMode, Drawable drawable) {
        this.selectMode = selectMode;
        if(selectMode == BOUND) {
            if(drawable == null) {
                setBackground(getResources().getDrawable(R.drawable.text_view_green_bg));
            } else {
                setBackground(drawable);
            }

        } else {
            setBackground(drawable);
        }
    }

    public int getModeType() {
        return modeType;
    }

    /**
     * Stores the value only; nothing is redrawn.
     */
    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public int getBindingPosition() {
        return bindingPosition;
    }

    public void setBindingPosition(int bindingPosition) {
        this.bindingPosition = bindingPosition;
        // NOTBINDING (0) clears selection. Every other value, including numbers outside
        // LightPosition's range, marks the view selected.
        if(bindingPosition == LightPosition.NOTBINDING) {
            setSelected(false);
        } else {
            setSelected(true);
        }
    }

    /**
     * Adds nothing to TextView's behavior; the call passes straight through.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }
}
