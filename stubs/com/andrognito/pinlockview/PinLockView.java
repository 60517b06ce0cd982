/*
 * Stand-in for com.andrognito.pinlockview (not served here): a keypad of the digits 0 to 9 and a
 * delete key that builds a PIN of setPinLength digits, fills the attached IndicatorDots and tells
 * its PinLockListener of each change.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * Buttons in a GridLayout here; the library's PinLockView is a RecyclerView whose adapter draws
 * the keypad.
 */
public class PinLockView extends GridLayout {
    private static final String DELETE_KEY = "DEL";
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", DELETE_KEY, "0"};
    private int mPinLength = 4;
    private String mPin = "";
    private IndicatorDots mIndicatorDots;
    private PinLockListener mPinLockListener;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (final String key : KEYS) {
            Button button = new Button(context);
            button.setText(key);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DELETE_KEY.equals(key)) {
                        deleteDigit();
                    } else {
                        addDigit(key);
                    }
                }
            });
            addView(button);
        }
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        mIndicatorDots = indicatorDots;
        mIndicatorDots.setPinLength(mPinLength);
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        mPinLockListener = pinLockListener;
    }

    public void setPinLength(int pinLength) {
        mPinLength = pinLength;
        if (mIndicatorDots != null) {
            mIndicatorDots.setPinLength(pinLength);
        }
    }

    public void resetPinLockView() {
        mPin = "";
        updateDots();
    }

    private void addDigit(String digit) {
        if (mPin.length() >= mPinLength) {
            return;
        }
        mPin += digit;
        updateDots();
        if (mPinLockListener != null) {
            mPinLockListener.onPinChange(mPin.length(), mPin);
            if (mPin.length() == mPinLength) {
                mPinLockListener.onComplete(mPin);
            }
        }
    }

    private void deleteDigit() {
        if (mPin.isEmpty()) {
            return;
        }
        mPin = mPin.substring(0, mPin.length() - 1);
        updateDots();
        if (mPinLockListener != null) {
            mPinLockListener.onPinChange(mPin.length(), mPin);
            if (mPin.isEmpty()) {
                mPinLockListener.onEmpty();
            }
        }
    }

    private void updateDots() {
        if (mIndicatorDots != null) {
            mIndicatorDots.updateDot(mPin.length());
        }
    }
}
