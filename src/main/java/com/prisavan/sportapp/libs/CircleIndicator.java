package com.prisavan.sportapp.libs;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The newspaper pager's circle indicator: the same row of page circles as CirclePageIndicator.
 */
public class CircleIndicator extends CirclePageIndicator {
    public CircleIndicator(Context context) {
        super(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
