// Stand-in for the sml widgets' SmlExpandableGridView: a GridView that, once expanded, measures to the height of all its rows.
package com.sml.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** Expanded, the grid shows every row at once, for use inside a ScrollView. */
public class SmlExpandableGridView extends GridView {

    private boolean expanded = false;

    public SmlExpandableGridView(Context context) {
        super(context);
    }

    public SmlExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmlExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest size a measure spec can carry, so the grid measures all its rows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
