// Stand-in for the inqbarna TableFixHeaders view: a scrollable table whose header row and header column stay in place.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;

/**
 * Builds every cell from the adapter. The body scrolls both ways under the header row (which
 * scrolls only sideways), the header column (only up and down) and the corner cell (fixed).
 */
public class TableFixHeaders extends ViewGroup {

    private BaseTableAdapter adapter;
    private int rows;
    private int columns;
    /** Left edge of each column, index 0 being the header column; one extra entry holds the total. */
    private int[] columnLefts = new int[1];
    private int[] rowTops = new int[1];
    /** Row and column of each child, by child index. */
    private final ArrayList<int[]> cells = new ArrayList<int[]>();
    private int scrollX;
    private int scrollY;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BaseTableAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        cells.clear();
        scrollX = 0;
        scrollY = 0;
        rows = adapter == null ? 0 : adapter.getRowCount();
        columns = adapter == null ? 0 : adapter.getColumnCount();
        columnLefts = new int[columns + 2];
        rowTops = new int[rows + 2];
        if (adapter == null) {
            return;
        }
        for (int c = -1; c <= columns - 1; c++) {
            columnLefts[c + 2] = columnLefts[c + 1] + adapter.getWidth(c);
        }
        for (int r = -1; r <= rows - 1; r++) {
            rowTops[r + 2] = rowTops[r + 1] + adapter.getHeight(r);
        }
        // Children added later are drawn on top: body, header row, header column, corner.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                addCell(r, c);
            }
        }
        for (int c = 0; c < columns; c++) {
            addCell(-1, c);
        }
        for (int r = 0; r < rows; r++) {
            addCell(r, -1);
        }
        addCell(-1, -1);
        requestLayout();
    }

    private void addCell(int row, int column) {
        // convertView is always null here because every cell is built once; the library builds
        // only the visible cells and passes recycled cells of the same view type back to the
        // adapter.
        View view = adapter.getView(row, column, null, this);
        cells.add(new int[]{row, column});
        addViewInLayout(view, -1, new LayoutParams(adapter.getWidth(column), adapter.getHeight(row)), true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = sizeFor(widthMeasureSpec, columnLefts[columnLefts.length - 1]);
        int height = sizeFor(heightMeasureSpec, rowTops[rowTops.length - 1]);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    private static int sizeFor(int spec, int content) {
        int size = MeasureSpec.getSize(spec);
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return Math.min(size, content);
            default:
                return content;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        clampScroll();
        layoutCells();
    }

    private void layoutCells() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] cell = cells.get(i);
            int left = columnLefts[cell[1] + 1] - (cell[1] >= 0 ? scrollX : 0);
            int top = rowTops[cell[0] + 1] - (cell[0] >= 0 ? scrollY : 0);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private void clampScroll() {
        int maxX = Math.max(0, columnLefts[columnLefts.length - 1] - getWidth());
        int maxY = Math.max(0, rowTops[rowTops.length - 1] - getHeight());
        scrollX = Math.max(0, Math.min(scrollX, maxX));
        scrollY = Math.max(0, Math.min(scrollY, maxY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollX += (int) (lastX - event.getX());
                scrollY += (int) (lastY - event.getY());
                lastX = event.getX();
                lastY = event.getY();
                clampScroll();
                layoutCells();
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            default:
                // Lifting the finger stops the scroll at once here, whereas the library's
                // TableFixHeaders keeps scrolling with a fling at the release speed.
                dragging = false;
                return true;
        }
    }
}
