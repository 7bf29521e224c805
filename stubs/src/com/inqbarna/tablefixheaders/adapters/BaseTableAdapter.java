// Stand-in for the inqbarna TableFixHeaders adapter base: cells by row and column, row -1 and column -1 being the headers.
package com.inqbarna.tablefixheaders.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * This class has no notifyDataSetChanged, unlike the library's BaseTableAdapter, so the table is
 * rebuilt only through setAdapter.
 */
public abstract class BaseTableAdapter {

    /** Body rows, not counting the header row (-1). */
    public abstract int getRowCount();

    /** Body columns, not counting the header column (-1). */
    public abstract int getColumnCount();

    /** The cell at row, column; either may be -1 for the headers. */
    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    /** Width in pixels of a column (-1 for the header column). */
    public abstract int getWidth(int column);

    /** Height in pixels of a row (-1 for the header row). */
    public abstract int getHeight(int row);

    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();
}
