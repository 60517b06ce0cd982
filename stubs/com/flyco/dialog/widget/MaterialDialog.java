/*
 * Stand-in for com.flyco.dialog (not served here): a dialog with a message and btnNum buttons;
 * button i calls the i-th OnBtnClickL.
 */
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

/**
 * Builds a dialog whose vertical layout holds a message above a button bar; btnNum rebuilds that
 * bar, btnText, btnTextColor and btnTextSize style only buttons already there, so btnNum goes
 * first, while listeners are looked up at tap time and may come later.
 */
public class MaterialDialog extends Dialog {
    private final TextView mContent;
    private final LinearLayout mButtonBar;
    private OnBtnClickL[] mOnBtnClickLs = new OnBtnClickL[0];

    public MaterialDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mContent = new TextView(context);
        layout.addView(mContent);
        mButtonBar = new LinearLayout(context);
        layout.addView(mButtonBar);
        setContentView(layout);
    }

    public MaterialDialog isTitleShow(boolean isTitleShow) {
        // This stand-in has no title line.
        return this;
    }

    public MaterialDialog btnNum(int btnNum) {
        mButtonBar.removeAllViews();
        for (int i = 0; i < btnNum; i++) {
            final int index = i;
            Button button = new Button(getContext());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index < mOnBtnClickLs.length && mOnBtnClickLs[index] != null) {
                        mOnBtnClickLs[index].onBtnClick();
                    }
                }
            });
            mButtonBar.addView(button);
        }
        return this;
    }

    public MaterialDialog content(String content) {
        mContent.setText(content);
        return this;
    }

    public MaterialDialog contentTextSize(float size) {
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public MaterialDialog btnText(String... texts) {
        for (int i = 0; i < texts.length && i < mButtonBar.getChildCount(); i++) {
            ((Button) mButtonBar.getChildAt(i)).setText(texts[i]);
        }
        return this;
    }

    public MaterialDialog btnTextColor(int... colors) {
        for (int i = 0; i < colors.length && i < mButtonBar.getChildCount(); i++) {
            ((Button) mButtonBar.getChildAt(i)).setTextColor(colors[i]);
        }
        return this;
    }

    public MaterialDialog btnTextSize(float size) {
        for (int i = 0; i < mButtonBar.getChildCount(); i++) {
            ((Button) mButtonBar.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        return this;
    }

    public void setOnBtnClickL(OnBtnClickL... onBtnClickLs) {
        mOnBtnClickLs = onBtnClickLs;
    }
}
