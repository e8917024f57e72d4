/*
 * A HorizontalScrollView that reports every scroll-position change to one optional listener, set
 * through setScrollViewListener or the public field.
 */
package com.zc.hsxy.phaset.deals;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView{

    public interface ScrollViewListener
    {
        void onScrollChanged(MyHorizontalScrollView scrollView,
                             int x, int y, int oldx, int oldy);
    };

    public ScrollViewListener scrollViewListener = null;

    public MyHorizontalScrollView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);

    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // The base class handles the scroll first; with no listener set, scrolling behaves exactly
        // as in HorizontalScrollView.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
