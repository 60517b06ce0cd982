/*
 * Stand-in for com.flyco.dialog (not served here): a tap on an ActionSheetDialog item.
 */
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
