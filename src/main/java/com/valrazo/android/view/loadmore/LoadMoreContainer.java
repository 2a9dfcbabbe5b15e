package com.valrazo.android.view.loadmore;

/**
 * A list container that asks its LoadMoreHandler for the next page when the list reaches its end.
 */
public interface LoadMoreContainer {

    /**
     * Whether a page may be asked for before any loadMoreFinish and after an empty result.
     */
    void setShowLoadingForFirstPage(boolean showLoading);

    void setLoadMoreHandler(LoadMoreHandler handler);

    /**
     * Ends the load. emptyResult: the page was empty; hasMore: further pages are expected.
     */
    void loadMoreFinish(boolean emptyResult, boolean hasMore);

    /**
     * Ends the load with an error, showing errorMessage until the user retries.
     */
    void loadMoreError(int errorCode, String errorMessage);
}
