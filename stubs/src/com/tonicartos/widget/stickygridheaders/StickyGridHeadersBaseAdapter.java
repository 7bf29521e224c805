// Stand-in for the StickyGridHeaders adapter interface: a grid adapter whose items are grouped under headers.
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    /** How many of the adapter's items, in order, fall under the header. */
    int getCountForHeader(int header);

    int getNumHeaders();

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
