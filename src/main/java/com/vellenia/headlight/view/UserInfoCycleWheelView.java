/*
 * Custom view whose state is labels, selection and dragOffset. onTouchEvent adds finger movement
 * to dragOffset and turns each half row of drag into a selection step through setSelection, and
 * onDraw paints the rows around selection shifted by dragOffset. setSelection is the one place the
 * index is wrapped or clamped and the listener is told, so changes from touch and from code both
 * notify it. Lifting the finger snaps the labels back by zeroing dragOffset.
 */
package com.vellenia.headlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of text labels turned by dragging up or down. The selected label sits in the middle band,
 * the others fade with their distance from it; with cycling on, the last label is followed by the
 * first.
 */
public class UserInfoCycleWheelView extends View {

    /**
     * Labels in wheel order; setLabels keeps the caller's list object itself.
     */
    private List<String> labels = new ArrayList<>();
    /**
     * Index into labels of the label in the middle band, kept in range by setSelection and
     * setLabels.
     */
    private int selection = 0;
    private boolean cycleEnable = false;
    /**
     * Rows visible at once; being odd, equal halves sit above and below the middle, e.g. 5 gives 2
     * on each side.
     */
    private int wheelSize = 5;
    private int labelColor = Color.GRAY;
    private int labelSelectColor = Color.BLACK;
    /**
     * 1 keeps every row fully opaque; e.g. 0.5 gives half opacity one row out and a quarter two
     * rows out.
     */
    private float alphaGradual = 1f;
    private int dividerColor = Color.TRANSPARENT;
    private int dividerHeight = 0;
    private int solidColor = Color.TRANSPARENT;
    private int selectedSolidColor = Color.TRANSPARENT;
    private WheelItemSelectedListener wheelItemSelectedListener;
    /**
     * One paint is reused for the band, the dividers and the text, so each draw sets its color
     * first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How far the labels are dragged from their rest position, in pixels.
     */
    private float dragOffset = 0;
    /**
     * Y of the previous touch event, so each move adds only the difference since then.
     */
    private float lastY;

    public UserInfoCycleWheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
        // Clamps the old selection into the new list, e.g. selection 7 with 4 labels becomes 3,
        // and an empty list gives 0; the listener is not told.
        selection = Math.min(selection, Math.max(labels.size() - 1, 0));
        invalidate();
    }

    /**
     * Tells the listener when the selected label changes.
     */
    public void setSelection(int position) {
        if (labels.isEmpty()) {
            return;
        }
        if (cycleEnable) {
            // The double modulo wraps negatives too, e.g. with 5 labels -1 becomes 4 and 6 becomes
            // 1.
            position = ((position % labels.size()) + labels.size()) % labels.size();
        } else {
            // Without cycling, positions past the ends stick at them, e.g. -2 becomes 0.
            position = Math.max(0, Math.min(position, labels.size() - 1));
        }
        // The listener fires only on a real change, so clamping at an end does not repeat the
        // event.
        if (position != selection) {
            selection = position;
            if (wheelItemSelectedListener != null) {
                wheelItemSelectedListener.onItemSelected(selection, labels.get(selection));
            }
        }
        invalidate();
    }

    public void setCycleEnable(boolean cycleEnable) {
        this.cycleEnable = cycleEnable;
        invalidate();
    }

    /**
     * How many labels show at once: an odd number of at least 3, so one sits in the middle.
     */
    public void setWheelSize(int wheelSize) throws CycleWheelViewException {
        // Even or too-small sizes are refused, and the old size stays.
        if (wheelSize < 3 || wheelSize % 2 == 0) {
            throw new CycleWheelViewException("Wheel size must be an odd number of at least 3");
        }
        this.wheelSize = wheelSize;
        invalidate();
    }

    public void setLabelSelectColor(int labelSelectColor) {
        this.labelSelectColor = labelSelectColor;
        invalidate();
    }

    /**
     * Each row away from the middle keeps this fraction of the row before's opacity.
     */
    public void setAlphaGradual(float alphaGradual) {
        this.alphaGradual = alphaGradual;
        invalidate();
    }

    public void setDivider(int dividerColor, int dividerHeight) {
        this.dividerColor = dividerColor;
        this.dividerHeight = dividerHeight;
        invalidate();
    }

    public void setSolid(int unselectedColor, int selectedColor) {
        this.solidColor = unselectedColor;
        this.selectedSolidColor = selectedColor;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(WheelItemSelectedListener wheelItemSelectedListener) {
        this.wheelItemSelectedListener = wheelItemSelectedListener;
    }

    private float getItemHeight() {
        // Row height is the view height split evenly, e.g. 500 px over 5 rows gives 100 px.
        return getHeight() / (float) wheelSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        // Top of the middle row, the integer half of wheelSize rows down, e.g. 2 rows, or 200 px,
        // for 5 rows of 100 px.
        float bandTop = itemHeight * (wheelSize / 2);
        canvas.drawColor(solidColor);
        paint.setColor(selectedSolidColor);
        // The selected background comes first, then the two dividers drawn just inside the band's
        // top and bottom edges.
        canvas.drawRect(0, bandTop, getWidth(), bandTop + itemHeight, paint);
        paint.setColor(dividerColor);
        canvas.drawRect(0, bandTop, getWidth(), bandTop + dividerHeight, paint);
        canvas.drawRect(0, bandTop + itemHeight - dividerHeight, getWidth(), bandTop + itemHeight, paint);
        if (labels.isEmpty()) {
            return;
        }
        // Text is half a row tall.
        paint.setTextSize(itemHeight * 0.5f);
        int half = wheelSize / 2;
        // One extra row above and below the visible ones, so a label dragged in from the edge is
        // already drawn.
        for (int row = -half - 1; row <= half + 1; row++) {
            int index = selection + row;
            if (cycleEnable) {
                // With cycling, rows past the ends show wrapped labels; without it those rows are
                // skipped.
                index = ((index % labels.size()) + labels.size()) % labels.size();
            } else if (index < 0 || index >= labels.size()) {
                continue;
            }
            float centreY = bandTop + itemHeight / 2 + row * itemHeight + dragOffset;
            // Distance in rows from the middle, drag included; e.g. a label 150 px from centre
            // with 100 px rows is 1.5 rows away, giving alpha 255·0.5^1.5 ≈ 90 when alphaGradual
            // is 0.5.
            float distance = Math.abs(centreY - (bandTop + itemHeight / 2)) / itemHeight;
            // Row 0 keeps the selected color even while dragged away from the middle.
            paint.setColor(row == 0 ? labelSelectColor : labelColor);
            // setAlpha comes after setColor because setColor also replaces the alpha.
            paint.setAlpha((int) (255 * Math.pow(alphaGradual, distance)));
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically
            // on centreY.
            canvas.drawText(labels.get(index), getWidth() / 2f, centreY - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    /**
     * Dragging by one row's height moves the selection by one label.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel does not take the gesture, so the touch goes elsewhere.
        if (!isEnabled() || labels.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Returning true on down is needed to receive the moves that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                float itemHeight = getItemHeight();
                // Each time the drag passes half a row downward, one row height is taken off and
                // the previous label is selected; e.g. a 130 px drag with 100 px rows leaves 30
                // and steps back once. Without cycling it stops at the first label, and the
                // leftover offset keeps growing.
                while (itemHeight > 0 && dragOffset > itemHeight / 2 && (cycleEnable || selection > 0)) {
                    dragOffset -= itemHeight;
                    setSelection(selection - 1);
                }
                // Mirror of the loop above for upward drags, stepping to the next label up to the
                // last one.
                while (itemHeight > 0 && dragOffset < -itemHeight / 2 && (cycleEnable || selection < labels.size() - 1)) {
                    dragOffset += itemHeight;
                    setSelection(selection + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel the labels snap back to rest, and the selection reached
                // during the drag stays.
                dragOffset = 0;
                invalidate();
                return true;
        }
        return false;
    }

    public interface WheelItemSelectedListener {
        void onItemSelected(int position, String label);
    }

    /**
     * Checked exception thrown by setWheelSize, so callers must handle a bad size.
     */
    public static class CycleWheelViewException extends Exception {
        public CycleWheelViewException(String message) {
            super(message);
        }
    }
}
