package br.com.privemex.activity;

import android.widget.AbsListView;

/**
 * Calls loadMore once the list nears its end, then waits until the adapter holds more items than
 * at the last load before it can call it again.
 */
public abstract class LazyListLoader implements AbsListView.OnScrollListener {

    // data variables
    private boolean loading = true;
    private int previousTotal = 0;
    /**
     * With 50 items, loading starts once the last visible position reaches 40.
     */
    private int threshold = 10;

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        if(loading) { // bool to check if the scrolling is currently loading data or not
            // If a load adds no items, loading stays true and loadMore is not called again.
            if(totalCount > previousTotal) { // we check if the current Items in adapter are higher than previousTotal count
                loading = false; // we are done loading now!
                previousTotal = totalCount; // update the current Items count
            }
        }

        // if we are not doing nothing and we are getting close to the ending scroll, start loading more items
        if(!loading && (firstVisible + visibleCount >= totalCount - threshold)) {
            loading = true;

            // call loadMore()
            loadMore(view);

        }

    }

    public abstract void loadMore(AbsListView listView);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
