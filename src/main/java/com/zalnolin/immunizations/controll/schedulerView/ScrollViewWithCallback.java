/*
 * A NestedScrollView that forwards each scroll change to one optional listener after the base
 * class has processed it. The listener receives the new and previous left and top offsets. Only
 * one listener is kept, so setting another replaces it, and null stops the calls. The one- and
 * two-argument constructors pass null attributes and defStyleAttr 0 down to the three-argument
 * one.
 */
package com.zalnolin.immunizations.controll.schedulerView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class ScrollViewWithCallback extends NestedScrollView {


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

    public ScrollViewWithCallback(Context context) {
        this(context, null);
    }

    public ScrollViewWithCallback(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollViewWithCallback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
