// Stand-in for the sml widgets' SmlExpandableListView: a ListView that, once expanded, measures to the height of all its rows.
package com.sml.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** Expanded, the list shows every row at once, for use inside a ScrollView. */
public class SmlExpandableListView extends ListView {

    private boolean expanded = false;

    public SmlExpandableListView(Context context) {
        super(context);
    }

    public SmlExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmlExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest size a measure spec can carry, so the list measures all its rows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
