/*
 * Stand-in for com.andrognito.pinlockview (not served here): a row of one dot per PIN digit,
 * the first ones filled as far as the PIN entered so far.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {
    /**
     * Fixed pixel sizes here; the library's IndicatorDots reads dot diameter and spacing from its
     * XML attributes.
     */
    private static final int DOT_SPACING = 48;
    private static final int DOT_RADIUS = 14;
    private int mPinLength = 4;
    private int mFilled = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3);
    }

    void setPinLength(int pinLength) {
        mPinLength = pinLength;
        requestLayout();
        invalidate();
    }

    void updateDot(int length) {
        mFilled = length;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mPinLength * DOT_SPACING, widthMeasureSpec),
                resolveSize(DOT_SPACING, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = (getWidth() - mPinLength * DOT_SPACING) / 2f;
        for (int i = 0; i < mPinLength; i++) {
            mPaint.setStyle(i < mFilled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + DOT_SPACING * (i + 0.5f), getHeight() / 2f, DOT_RADIUS, mPaint);
        }
    }
}
