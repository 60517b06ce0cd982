/*
 * Stand-in for com.flyco.dialog (not served here): a tap on a MaterialDialog button.
 */
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
