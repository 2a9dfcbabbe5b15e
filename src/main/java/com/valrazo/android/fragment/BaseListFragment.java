/*
 * Base for fragments that fill a paged list from a server endpoint through a BaseListController,
 * which owns the list view and calls back into this class for item types, refresh and load-more. A
 * refresh posts getUrl() with getRefreshParam() and replaces the data, while a load-more posts
 * getLoadMoreParam() and appends. Each maps a null, empty or filled response onto a controller
 * state. Subclasses supply the URL, result class, view holders and parameters, and may opt into a
 * search-box header whose text is added to both parameter maps. List data is restored and saved
 * under getListRestoreKey().
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.list.BaseListController;
import com.core.list.ListControllerInterface;
import com.valrazo.R;
import com.valrazo.android.model.ApiListBase;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseListFragment<T extends Serializable> extends BaseValrazoFragment implements
        ListControllerInterface<T> {
    protected BaseListController<T> mListController;
    private String mSearchText;
    protected EditText mSearchInput;
    private ImageView mSearchClear;

    @Override
    protected View initViews(LayoutInflater inflater) {
        mListController = new BaseListController<T>(getActivity(), this) {
        };
        // Restores data that onDestroy saved under the same getListRestoreKey(), which is null by
        // default.
        mListController.restoreData(getListRestoreKey());
        return mListController.getRootView();
    }

    @Override
    protected void viewCreated(View view, @Nullable Bundle savedInstanceState) {
        mListController.viewCreated(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search header is added before the load-more footer, which matches getItemViewType
        // placing the header at position 0 and the footer after the data.
        addSearchInput();
        if (canLoadMore()) {
            mListController.addLoadMoreFooterView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListController.saveData(getListRestoreKey());
    }

    @Override
    public void shouldShowLoading(boolean show) {
        showLoading(show);
    }

    @Override
    public int getItemViewType(T item, int position, int dataCount) {
        // With search on, position 0 is the header and data sits at 1..dataCount; for example,
        // dataCount 5 puts items at 1-5 and the footer at 6. Without search the items are at 0-4
        // and the footer is at 5.
        if (hasSearch() && position <= 0) {
            return ITEM_VIEW_TYPE_HEADER;
        } else if (canLoadMore() && position >= (hasSearch() ? dataCount + 1 : dataCount)) {
            return ITEM_VIEW_TYPE_FOOTER;
        } else {
            return ITEM_VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public int getDataCount() {
        return mListController.getDataCount();
    }

    @Override
    public List<T> getSelectedData() {
        return mListController.getSelectedData();
    }

    @Override
    public void notifyDelSelectedData() {
        mListController.notifyDelSelectedData();
    }

    protected String getListRestoreKey() {
        return null;
    }

    /**
     * Set on the first refreshIfNeed call and never reset, so later calls do nothing; refresh()
     * itself ignores this flag.
     */
    private boolean refreshed = false;

    public void refreshIfNeed() {
        if (!refreshed) {
            refreshed = true;
            refresh();
        }
    }

    public void refresh() {
        shouldShowLoading(true);
        mListController.refresh();
        // Scrolls back to the top so the reloaded first page is in view.
        mListController.getmListView().smoothScrollToPosition(0);
    }

    public void unOrSelectAll() {
        if (mListController != null) {
            mListController.unOrSelectAll();
        }
    }

    public boolean isSelectedAll() {
        return mListController != null && mListController.isSelectedAll();
    }

    @Override
    public void onUnOrSelectItem(T item, int position, boolean selected) {

    }

    @Override
    public void onSelectDataChanged(T item, int position) {

    }

    @Override
    public void shouldRefresh() {
        sendRequest(new BaseRequest(getUrl(), getRefreshParam(), new BaseCallback<ApiListBase<T>>() {
            @Override
            public void onSuccess(ApiListBase<T> result) {
                showLoading(false);
                // Subclasses see the whole response before the controller receives the list.
                onSuccessRefresh(result);
                List<T> rawData = result.getData();
                // A null list counts as a failure and an empty one shows the empty state. A filled
                // list leaves paging open only when canLoadMore() is true; otherwise the list
                // finishes with no footer.
                if (rawData == null) {
                    mListController.setData(rawData, BaseListController.STATE_FAIL);
                } else if (rawData.isEmpty()) {
                    mListController.setData(rawData, BaseListController.STATE_EMPTY);
                } else {
                    mListController.setData(rawData, canLoadMore()
                            ? BaseListController.STATE_HAS_MORE : BaseListController.STATE_FINISHED_NO_FOOTER);
                }
            }

            @Override
            public void onFail() {
                showLoading(false);
                // A failed request hides the loading indicator and puts the controller into its
                // failed state with no data.
                mListController.setData(null, BaseListController.STATE_FAIL);
            }

            @Override
            public Class getResultClass() {
                return BaseListFragment.this.getResultClass();
            }
        }));
    }

    @Override
    public void shouldLoadMore() {
        // Load-more is skipped while the list is empty, so paging starts only after a refresh that
        // returned data. Subclasses that build the next-page cursor from the last item depend on
        // this.
        if (mListController.getDataCount() != 0) {
            sendRequest(new BaseRequest(getUrl(), getLoadMoreParam(), new BaseCallback<ApiListBase<T>>() {
                @Override
                public void onSuccess(ApiListBase<T> result) {
                    List<T> rawData = result.getData();
                    // A null list maps to the load-more failure state, an empty page to finished,
                    // and a filled page is appended with more still expected.
                    if (rawData == null) {
                        mListController.addData(rawData, BaseListController.STATE_LOAD_MORE_FAIL);
                    } else if (rawData.isEmpty()) {
                        mListController.addData(rawData, BaseListController.STATE_FINISHED);
                    } else {
                        mListController.addData(rawData, BaseListController.STATE_HAS_MORE);
                    }
                }

                @Override
                public void onFail() {
                    mListController.addData(null, BaseListController.STATE_LOAD_MORE_FAIL);
                }

                @Override
                public Class getResultClass() {
                    return BaseListFragment.this.getResultClass();
                }
            }));
        }
    }

    private void addSearchInput() {
        if (hasSearch()) {
            View searchBox = View.inflate(getActivity(), R.layout.search_box, null);
            mSearchInput = (EditText) searchBox.findViewById(R.id.search_text);
            mSearchClear = (ImageView) searchBox.findViewById(R.id.search_clear);
            mListController.addHeaderView(searchBox);
            mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Fires on the keyboard's search action or an Enter key event; event can be
                    // null for plain editor actions, which is why it is checked first.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        // The trimmed text is stored for the parameter maps, and the clear button
                        // is shown even when the text is empty.
                        mSearchText = mSearchInput.getText().toString().trim();
                        mSearchClear.setVisibility(View.VISIBLE);
                        refresh();
                        handled = true;
                    }
                    return handled;
                }
            });

            mSearchClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSearchText();
                    refresh();
                }
            });
        }
    }

    private void clearSearchText() {
        // An empty mSearchText makes both parameter maps leave out the search key.
        mSearchText = "";
        mSearchInput.setText("");
        mSearchClear.setVisibility(View.GONE);
    }

    public boolean hasSearch() {
        return false;
    }

    /**
     * Returns a new map on each call, so subclasses may add entries to it. The search key is added
     * only for non-empty text.
     */
    public Map<String, Object> getRefreshParam() {
        Map<String, Object> ret = new HashMap<>();
        if (!TextUtils.isEmpty(mSearchText)) {
            ret.put("search", mSearchText);
        }
        return ret;
    }

    public Map<String, Object> getLoadMoreParam() {
        Map<String, Object> ret = new HashMap<>();
        if (!TextUtils.isEmpty(mSearchText)) {
            ret.put("search", mSearchText);
        }
        return ret;
    }

    public boolean canLoadMore() {
        return true;
    }

    public abstract Class getResultClass();

    public abstract String getUrl();

    public void onSuccessRefresh(ApiListBase<T> apiListBase) {

    }
}
