/*
 * TextView cell that displays a lamp mode label with a matching background and text size. A
 * highlight status and an open flag together decide its selected state, and position is only
 * stored for callers.
 */
package com.vellenia.headlight.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.vellenia.headlight.R;

@SuppressLint("AppCompatCustomView")
public class ItemTextView extends TextView {
    /**
     * Read by setStatus(false): an open cell stays selected while its background returns to green.
     */
    private boolean isOpen = false;
    private int selectMode;

    private int position;

    public static final int NOTSELECT = 0;
    public static final int MODE18A = 1;
    public static final int MODE18B = 2;
    public static final int MODE2A = 3;
    public static final int MODE2B = 4;
    public static final int MODESP = 5;

    public ItemTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        // NOTSELECT clears the label and restores the green background and dp_11 text size,
        // undoing any SP styling.
        if(selectMode == NOTSELECT) {
            setSelected(false);
            setText("");
            setBackground(getResources().getDrawable(R.drawable.image_green_bg));
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_11));
        } else {
            setSelected(true);
            // Only MODESP changes background and text size here. Modes 1 to 4 set the text alone
            // and keep the current background and size. A value outside 1 to 5 leaves the text
            // unchanged while still marking the cell selected.
            switch (selectMode) {
                case MODE18A:
                    setText("18A");
                    break;
                case MODE18B:
                    setText("18B");
                    break;
                case MODE2A:
                    setText("2A");
                    break;
                case MODE2B:
                    setText("2B");
                    break;
                case MODESP:
                    setText("SP");
                    setBackground(getResources().getDrawable(R.drawable.image_green_bg1));
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_9));
                    break;
            }
        }
        invalidate();
    }

    public void setStatus(boolean status) {
        if(status) {
            setBackground(getResources().getDrawable(R.drawable.image_blue_bg));
            setSelected(true);
        } else {
            setBackground(getResources().getDrawable(R.drawable.image_green_bg));
            if(isOpen) {
                setSelected(true);
            } else {
                setSelected(false);
            }
        }
        // Runs after the general branch so SP cells replace the plain blue or green background
        // with their own variants and keep the smaller dp_9 text.
        if(selectMode == MODESP) {
            if(status) {
                setBackground(getResources().getDrawable(R.drawable.image_blue_bg1));
            } else {
                setBackground(getResources().getDrawable(R.drawable.image_green_bg1));
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_9));
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
