/*
 * Stand-in for com.andrognito.pinlockview (not served here): the callbacks of PinLockView.
 */
package com.andrognito.pinlockview;

public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
