package com.valrazo.android.view.loadmore;

/**
 * Loads the next page when a LoadMoreContainer asks for it. The loader then reports back with
 * loadMoreFinish or loadMoreError.
 */
public interface LoadMoreHandler {

    void onLoadMore(LoadMoreContainer container);
}
