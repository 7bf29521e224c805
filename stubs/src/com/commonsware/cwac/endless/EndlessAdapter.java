// Stand-in for the CommonsWare cwac-endless EndlessAdapter: wraps a ListAdapter and adds a pending row that loads more.
package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Shows the wrapped adapter's rows and, while more data may come, one pending row at the end.
 * When the pending row is shown, cacheInBackground runs (on a worker thread, or on the main
 * thread after setRunInBackground(false)); its result says whether to keep asking. In the
 * background mode appendCachedData then runs on the main thread; otherwise the subclass calls
 * onDataReady when its own loading is done.
 */
public abstract class EndlessAdapter extends BaseAdapter {

    private final ListAdapter wrapped;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View pendingView = null;
    private boolean keepOnAppending = true;
    private boolean loading = false;
    private boolean runInBackground = true;

    public EndlessAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                EndlessAdapter.super.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                EndlessAdapter.super.notifyDataSetInvalidated();
            }
        });
    }

    /** Loads more data; true while there may be more after it. */
    protected abstract boolean cacheInBackground() throws Exception;

    /** Moves what cacheInBackground loaded into the wrapped adapter (main thread). */
    protected abstract void appendCachedData();

    /** The row shown while more data is loading. */
    protected abstract View getPendingView(ViewGroup parent);

    public void setRunInBackground(boolean runInBackground) {
        this.runInBackground = runInBackground;
    }

    /** Called when loading is done: the pending row is rebuilt and may ask for more again. */
    public void onDataReady() {
        loading = false;
        pendingView = null;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        if (wrapped instanceof BaseAdapter) {
            // The wrapped adapter's observer passes the change on to this adapter's observers.
            ((BaseAdapter) wrapped).notifyDataSetChanged();
        } else {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    private boolean isPendingRow(int position) {
        return keepOnAppending && position == wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return isPendingRow(position) ? null : wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPendingRow(position) ? -1 : wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingRow(position) && wrapped.isEnabled(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPendingRow(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isPendingRow(position)) {
            return wrapped.getView(position, convertView, parent);
        }
        if (pendingView == null) {
            pendingView = getPendingView(parent);
        }
        if (!loading) {
            loading = true;
            if (runInBackground) {
                new LoadTask().execute();
            } else {
                final boolean more = callCacheInBackground();
                // The row count changes only in a later main-thread step that also notifies the list.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!more) {
                            keepOnAppending = false;
                            loading = false;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        return pendingView;
    }

    private boolean callCacheInBackground() {
        try {
            return cacheInBackground();
        } catch (Exception e) {
            return false;
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return callCacheInBackground();
        }

        @Override
        protected void onPostExecute(Boolean more) {
            keepOnAppending = more;
            appendCachedData();
            onDataReady();
        }
    }
}
