/*
 * Hands the stock GridView an almost unlimited height limit before it measures, leaving the width
 * as given, so the grid takes the full height of all its rows.
 */
package com.prisavan.sportapp.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures to the full height of all its rows, so it can sit inside a scrolling
 * parent and show every item without scrolling itself.
 */
public class GridViewNoScroll extends GridView {
    public GridViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size that a MeasureSpec's 30 size bits can hold lets the grid
        // ask for as much height as its rows add up to.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
