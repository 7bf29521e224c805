package com.prisavan.sportapp.libs;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is the current one.
 */
public interface PageIndicator {
    /** Binds the indicator to the pager; the pager must already have its adapter. */
    void setViewPager(ViewPager view);
}
