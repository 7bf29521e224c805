package com.prisavan.sportapp.swipelistview;

/**
 * Callbacks from SwipeListView to the host. Positions are adapter positions. onChangeSwipeMode is
 * asked before a row opens and returns one of the SwipeListView.SWIPE_ACTION_* values, so a single
 * row can use a different action. onStartOpen and onStartClose fire as a gesture begins; onOpened
 * and onClosed fire only once the animation has finished.
 */
public interface SwipeListViewListener {

    /**
     * Called when open animation finished
     *
     * @param position
     *          Position of the item that was opened
     * @param toRight
     *          Opened to the right?
     */
    public void onOpened(int position, boolean toRight);

    /**
     * Called when close animation finished
     *
     * @param position
     *          Position of the item that was closed
     * @param fromRight
     *          Closed from the right?
     */
    public void onClosed(int position, boolean fromRight);

    /**
     * Called when the list changed
     */
    public void onListChanged();

    /**
     * Called when user is moving his finger
     *
     * @param position
     *          Position of the item that is moving
     * @param x
     *          Current position of the finger
     */
    public void onMove(int position, float x);

    /**
     * Called when the user starts swiping
     */
    public void onStartOpen(int position, int action, boolean right);

    /**
     * Called when the user start closing swipe
     */
    public void onStartClose(int position, boolean right);

    /**
     * Called when the user have clicked on the front view
     */
    public void onClickFrontView(int position);

    /**
     * Called when the user have clicked on the back view
     */
    public void onClickBackView(int position);

    /**
     * Called when dismiss
     *
     * @param reverseSortedPositions
     *          All dismissed positions
     */
    public void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when the user is in choice mode
     */
    public void onChoiceChanged(int position, boolean selected);

    /**
     * Called when the user choice mode ends
     */
    public void onChoiceEnded();

    /**
     * Called when the user starts choice mode
     */
    public void onChoiceStarted();

    /**
     * Called before open the ListView and returns what action should be performed
     *
     * @return Action to be performed. See {@link SwipeListView}
     * SwipeListView.SWIPE_ACTION_*
     */
    public int onChangeSwipeMode(int position);

    /**
     * Called when focus reaches last list item
     */
    public void onLastListItem();

    /**
     * Called when focus reaches first list item
     */
    public void onFirstListItem();
}
