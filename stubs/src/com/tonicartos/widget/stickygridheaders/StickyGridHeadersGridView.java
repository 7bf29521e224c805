// Stand-in for the StickyGridHeaders grid view: a GridView that shows each header on a row of its own above its items.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A StickyGridHeadersBaseAdapter is laid out as: a header in the first cell of a row, empty
 * cells to the row's end, then the header's items, with empty cells up to the next row. Item
 * clicks reach the listener with the item's position in the given adapter. The headers scroll
 * with the grid.
 */
public class StickyGridHeadersGridView extends GridView {

    private HeadersAdapter headersAdapter;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyGridHeadersBaseAdapter) {
            headersAdapter = new HeadersAdapter((StickyGridHeadersBaseAdapter) adapter, columns());
            super.setAdapter(headersAdapter);
        } else {
            headersAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (headersAdapter == null) {
                    listener.onItemClick(parent, view, position, id);
                    return;
                }
                int item = headersAdapter.itemAt(position);
                if (item >= 0) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    private int columns() {
        return Math.max(1, getNumColumns());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only after measuring; a change rebuilds the rows later.
        if (headersAdapter != null && headersAdapter.columns != columns()) {
            final int columns = columns();
            post(new Runnable() {
                @Override
                public void run() {
                    if (headersAdapter != null) {
                        headersAdapter.columns = columns;
                        headersAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /** Flattens headers and items into grid cells. */
    private static class HeadersAdapter extends BaseAdapter {

        private static final int FILLER = -1;
        private static final int HEADER_BASE = -2;

        private final StickyGridHeadersBaseAdapter wrapped;
        int columns;
        /** Per cell: an item position (>= 0), FILLER, or HEADER_BASE - header index. */
        private final ArrayList<Integer> cells = new ArrayList<Integer>();

        HeadersAdapter(StickyGridHeadersBaseAdapter wrapped, int columns) {
            this.wrapped = wrapped;
            this.columns = columns;
            wrapped.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
            build();
        }

        @Override
        public void notifyDataSetChanged() {
            build();
            super.notifyDataSetChanged();
        }

        private void build() {
            cells.clear();
            int item = 0;
            int total = wrapped.getCount();
            for (int h = 0; h < wrapped.getNumHeaders(); h++) {
                cells.add(HEADER_BASE - h);
                fillRow();
                int n = wrapped.getCountForHeader(h);
                for (int k = 0; k < n && item < total; k++) {
                    cells.add(item++);
                }
                fillRow();
            }
            while (item < total) {
                cells.add(item++);
            }
        }

        private void fillRow() {
            while (cells.size() % columns != 0) {
                cells.add(FILLER);
            }
        }

        int itemAt(int position) {
            return position >= 0 && position < cells.size() ? Math.max(cells.get(position), -1) : -1;
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int item = itemAt(position);
            return item >= 0 ? wrapped.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = itemAt(position);
            return item >= 0 ? wrapped.getItemId(item) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = itemAt(position);
            return item >= 0 && wrapped.isEnabled(item);
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int cell = cells.get(position);
            if (cell >= 0) {
                return wrapped.getItemViewType(cell);
            }
            return cell == FILLER ? wrapped.getViewTypeCount() + 1 : wrapped.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cell = cells.get(position);
            if (cell >= 0) {
                return wrapped.getView(cell, convertView, parent);
            }
            if (cell == FILLER) {
                return convertView != null ? convertView : new View(parent.getContext());
            }
            // Each header fills a single cell here, unlike the library, which draws the header
            // across the full row width and keeps the current one pinned at the top.
            return wrapped.getHeaderView(HEADER_BASE - cell, convertView, parent);
        }
    }
}
