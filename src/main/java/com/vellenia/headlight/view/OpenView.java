/*
 * Touchable switch diagram: a white line leads to a pivot circle at one third of the width. A
 * blade runs from the pivot to the upper "+" terminal, to the lower "-" terminal, or level when
 * off. A touch in the upper or lower right zone flips the blade, notifies the listener with the
 * view's handler, and queues message 1. That message returns the drawing to OUTAGE one second
 * later unless setState or the listener removes it first.
 */
package com.vellenia.headlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class OpenView extends View {

    private Paint mPaint;
    /**
     * Pixel radius of every circle; it also sets the terminal offset of radius + 10 from the top
     * and bottom edges.
     */
    private int radius = 30;
    private int height;
    private int width;
    /**
     * Starts as OUTAGE, so the blade is drawn level until a touch or setState.
     */
    private int state = OUTAGE;
    public static final int POLE = 1;
    public static final int OUTAGE = 2;
    public static final int CATHODE = 3;
    boolean polarityPositive = false;
    private OpenOnclickListen openOnclickListen;

    public OpenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setState(int state) {
        // Cancels a pending auto-reset so an explicitly set state is not replaced by OUTAGE a
        // second later.
        handler.removeMessages(1);
        this.state = state;
        invalidate();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(5);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(60);
    }

    /**
     * Public so listeners can cancel or reschedule message 1. As a no-argument Handler, it runs on
     * the looper of the thread that built the view.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                state = OUTAGE;
                invalidate();
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is shared with the label color set below, so white must be restored at the
        // start of each draw.
        mPaint.setColor(Color.WHITE);
        canvas.drawLine(0, (height - 5) / 2, width / 3, (height - 5) / 2, mPaint);
        canvas.drawCircle(width / 3, height / 2, radius, mPaint);

        // plusEnd and minusStart serve as x positions, and plusStart and minusEnd as y positions.
        // With width 300 and height 200, the pivot is at (100, 100), "+" at (180, 40) and "-" at
        // (180, 150).
        float plusEnd = width * 0.6f;
        float plusStart = radius + 10;
        float minusEnd = height - radius - 10;
        float minusStart = width * 0.6f;

        switch (state) {
            case POLE:
                canvas.drawLine(width / 3, (height - 5) / 2 + 2, plusEnd, plusStart, mPaint);
                polarityPositive = true;
                break;
            case OUTAGE:
                canvas.drawLine(width / 3, (height - 5) / 2 + 2, width * 0.6f, (height - 5) / 2, mPaint);
                break;
            case CATHODE:
                canvas.drawLine(width / 3, (height - 5) / 2 + 2, minusStart, minusEnd, mPaint);
                polarityPositive = false;
                break;
        }

        canvas.drawLine(width * 0.6f, plusStart, width, plusStart, mPaint);
        canvas.drawCircle(width * 0.6f, plusStart, radius, mPaint);

        canvas.drawLine(minusStart, minusEnd, width, minusEnd, mPaint);
        canvas.drawCircle(minusStart, minusEnd, radius, mPaint);

        Rect bounds = new Rect();
        mPaint.setColor(Color.parseColor("#C1C255"));
        mPaint.getTextBounds("+", 0, "+".length(), bounds);
        canvas.drawText("+", (plusEnd - (bounds.width() + 5) / 2.0f), (plusStart + (bounds.height() + 5) / 2.0f), mPaint);
        Rect bounds1 = new Rect();
        mPaint.getTextBounds("-", 0, "-".length(), bounds1);
        canvas.drawText("-", (minusStart - (bounds1.width() + 5) / 2.0f), (minusEnd + (bounds1.height() + 30) / 2.0f), mPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Hit zones lie right of 0.6 of the width: the top quarter selects POLE, the bottom
            // quarter selects CATHODE, and the middle band is ignored. With width 300 and height
            // 200, x > 180 and y < 50 means POLE.
            if (x > width * 0.6f && y < height / 4f) {
                state = POLE;
                invalidate();
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);
                if(openOnclickListen != null) {
                    openOnclickListen.onOnClick(handler);
                }
            } else if (x > width * 0.6f && y > height*0.75f) {
                state = CATHODE;
                invalidate();
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);
                if(openOnclickListen != null) {
                    openOnclickListen.onOffClick(handler);
                }
            }
        }
        // Returning false declines the gesture, so only the ACTION_DOWN event of each touch
        // reaches this view.
        return false;
    }

    public interface OpenOnclickListen {
        void onOnClick(Handler handler);
        void onOffClick(Handler handler);
    }

    public void setOpenOnclickListen(OpenOnclickListen openOnclickListen) {
        this.openOnclickListen = openOnclickListen;
    }
}
