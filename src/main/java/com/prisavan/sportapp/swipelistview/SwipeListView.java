package com.prisavan.sportapp.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows react to a horizontal swipe. The action of a swipe to the left or right
 * is one of the SWIPE_ACTION_* values; a registered SwipeListViewListener hears the result and may
 * pick another action per row through onChangeSwipeMode (a negative answer keeps the default).
 * CHOICE toggles the row's chosen state, DISMISS reports the row as dismissed, REVEAL reports it
 * opened, NONE does nothing.
 */
public class SwipeListView extends ListView {
    public static final int SWIPE_ACTION_REVEAL = 0;
    public static final int SWIPE_ACTION_DISMISS = 1;
    public static final int SWIPE_ACTION_CHOICE = 2;
    public static final int SWIPE_ACTION_NONE = 3;

    private int swipeActionLeft = SWIPE_ACTION_REVEAL;
    private int swipeActionRight = SWIPE_ACTION_REVEAL;
    private SwipeListViewListener swipeListViewListener;
    private final SparseBooleanArray checked = new SparseBooleanArray();
    private final int minSwipeDistance;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minSwipeDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    public void setSwipeActionRight(int swipeActionRight) {
        this.swipeActionRight = swipeActionRight;
    }

    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (downPosition != INVALID_POSITION && Math.abs(dx) > minSwipeDistance
                        && Math.abs(dx) > 2 * Math.abs(dy)) {
                    // The swipe replaces the tap: the list sees a cancel instead of the release.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    swipe(downPosition, dx > 0);
                    downPosition = INVALID_POSITION;
                    return true;
                }
                downPosition = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void swipe(int position, boolean toRight) {
        int action = toRight ? swipeActionRight : swipeActionLeft;
        if (swipeListViewListener != null) {
            int changed = swipeListViewListener.onChangeSwipeMode(position);
            if (changed >= 0) {
                action = changed;
            }
        }
        switch (action) {
            case SWIPE_ACTION_CHOICE:
                boolean wasEmpty = checked.size() == 0;
                boolean chosen = !checked.get(position);
                if (chosen) {
                    checked.put(position, true);
                } else {
                    checked.delete(position);
                }
                if (swipeListViewListener != null) {
                    if (wasEmpty && chosen) {
                        swipeListViewListener.onChoiceStarted();
                    }
                    swipeListViewListener.onChoiceChanged(position, chosen);
                    if (checked.size() == 0) {
                        swipeListViewListener.onChoiceEnded();
                    }
                }
                break;
            case SWIPE_ACTION_DISMISS:
                if (swipeListViewListener != null) {
                    swipeListViewListener.onDismiss(new int[]{position});
                }
                break;
            case SWIPE_ACTION_REVEAL:
                if (swipeListViewListener != null) {
                    swipeListViewListener.onOpened(position, toRight);
                }
                break;
            default:
                break;
        }
    }
}
