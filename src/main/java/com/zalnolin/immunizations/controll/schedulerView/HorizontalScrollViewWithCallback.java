/*
 * A HorizontalScrollView that reports every scroll change to one optional listener, so outside
 * code can react to its offsets. The listener runs after the base class has handled the change and
 * receives the new and previous left and top offsets. Setting another listener replaces the old
 * one, and setting null stops the calls. Both shorter constructors chain to the three-argument one
 * with defStyleAttr 0.
 */
package com.zalnolin.immunizations.controll.schedulerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewWithCallback extends HorizontalScrollView {


    public interface OnCustomScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public OnCustomScrollChangedListener mOnScrollChangedListener;

    public void setOnCustomScrollChangedListener(OnCustomScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public HorizontalScrollViewWithCallback(Context context) {
        this(context, null);
    }

    public HorizontalScrollViewWithCallback(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalScrollViewWithCallback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
