package com.valrazo.android.view.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrazo.R;

/**
 * A LinearLayout around a ListView with id listView. When a scroll of the list comes to rest
 * at its end and more is expected, it calls the LoadMoreHandler. More is expected after a
 * loadMoreFinish with hasMore and, with setShowLoadingForFirstPage(true), also before the first
 * loadMoreFinish and after one with emptyResult (the list's pages are refreshed elsewhere, so the
 * end is asked again). The footer shows a spinner while loading, the error text after an error
 * (a tap on it tries again), and nothing otherwise.
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {
    private ListView mListView;
    private View mFooter;
    private View mFooterProgress;
    private TextView mFooterText;
    private LoadMoreHandler mLoadMoreHandler;

    private boolean mShowLoadingForFirstPage;
    private boolean mLoading;
    private boolean mHasMore;
    private boolean mListEmpty = true;
    private boolean mAtEnd;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mAtEnd) {
                    tryLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer is the last row, so the end is reached when the row before it shows.
                mAtEnd = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });
    }

    /**
     * Adds the footer (load_more_footer) to the list. It is not an item: the list's item click
     * listener never sees it.
     */
    public void useDefaultFooter() {
        mFooter = LayoutInflater.from(getContext()).inflate(R.layout.load_more_footer, mListView, false);
        mFooterProgress = mFooter.findViewById(R.id.load_more_progress);
        mFooterText = (TextView) mFooter.findViewById(R.id.load_more_text);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoadMore();
            }
        });
        mListView.addFooterView(mFooter, null, false);
        showFooter(false, null);
    }

    @Override
    public void setShowLoadingForFirstPage(boolean showLoading) {
        mShowLoadingForFirstPage = showLoading;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    private void tryLoadMore() {
        if (mLoading || !(mHasMore || (mListEmpty && mShowLoadingForFirstPage))) {
            return;
        }
        mLoading = true;
        showFooter(true, getContext().getString(R.string.core_loading));
        if (mLoadMoreHandler != null) {
            mLoadMoreHandler.onLoadMore(this);
        }
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        mLoading = false;
        mListEmpty = emptyResult;
        mHasMore = hasMore;
        showFooter(false, null);
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        mLoading = false;
        showFooter(false, errorMessage);
    }

    /**
     * With neither spinner nor text the footer takes no height.
     */
    private void showFooter(boolean loading, String text) {
        if (mFooter == null) {
            return;
        }
        mFooterProgress.setVisibility(loading ? VISIBLE : GONE);
        mFooterText.setVisibility(text == null ? GONE : VISIBLE);
        mFooterText.setText(text);
    }
}
