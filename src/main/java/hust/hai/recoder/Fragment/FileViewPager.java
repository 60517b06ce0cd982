/*
 * A ViewPager whose swipe paging can be switched off through a flag. When it is off, the pager
 * ignores touches and leaves them to its child views.
 */
package hust.hai.recoder.Fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FileViewPager extends ViewPager {
    public FileViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Package-private and true by default; when false, both touch overrides return false.
     */
    boolean isSwipePager = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isSwipePager) {
            return super.onTouchEvent(event);
        }

        // Never allow swiping to switch between pages
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.isSwipePager) {
            return super.onInterceptTouchEvent(event);
        }

        // Never allow swiping to switch between pages
        return false;
    }
}
