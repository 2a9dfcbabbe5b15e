/*
 * Shows a paged list of orders for the status passed in the fragment arguments. Pull-to-refresh
 * reloads page 0 and the load-more footer fetches later pages. Both paths go through queryData,
 * whose success callback either replaces the adapter's list (page 0) or appends to it (later
 * pages), using the last loaded order's oid as the cursor. MyAdapter renders each order, picking
 * its image id and description by order type. It also wires a delete button that sends a cancel
 * request and removes that order locally on success. Tapping a row opens a detail screen or a
 * confirmation screen depending on the order's status.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.core.net.VolleyHelper;
import com.core.utils.ToastManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.model.ApiOrderList;
import com.valrazo.android.model.ItemAcitivity;
import com.valrazo.android.model.ItemOrder;
import com.valrazo.android.model.ItemShop;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;
import com.valrazo.android.view.loadmore.LoadMoreContainer;
import com.valrazo.android.view.loadmore.LoadMoreHandler;
import com.valrazo.android.view.loadmore.LoadMoreListViewContainer;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Page index of the last successful query, where 0 means only the first page is loaded. The
     * load-more handler pre-increments it before requesting, and onSuccess sets it to the page
     * that was requested.
     */
    private int currentPage = 0;

    /**
     * Argument key under which actoinInstance stores the status that onCreateView reads back into
     * orderStatus.
     */
    private static final String KEY_ORDER_STATUS = "status";
    /**
     * Packs the status into the arguments bundle so it survives fragment re-creation. onCreateView
     * calls getArguments() without a null check, so the fragment must be built through this
     * method.
     */
    public static Fragment actoinInstance(FragmentActivity ctx, int status) {
        OrderFragment fragment = new OrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ORDER_STATUS, status);
        fragment.setArguments(bundle);
        return fragment;
    }

    private ListView mListView;
    private PtrFrameLayout mPtrFrameLayout;
    private MyAdapter mAdapter;
    private LoadMoreListViewContainer mMoreContainer;

    //0:代付款 1: 待发货 2: 已发货 3:完成
    private int orderStatus;
    /**
     * Starts an automatic pull-to-refresh, which runs onRefreshBegin and so reloads page 0. The
     * null check skips this before onCreateView has created the layout.
     */
    public void onFragmentSelectd() {
        if (mPtrFrameLayout != null) {
            mPtrFrameLayout.autoRefresh(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        orderStatus = getArguments().getInt(KEY_ORDER_STATUS);
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_framelayout);

        // Keeps the refresh header shown for at least 1000 ms even when the response arrives
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the list is scrolled to its top, so pulling
                // inside a scrolled list scrolls it instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always requests page 0, so onSuccess replaces the whole list instead
                // of appending to it.
                queryData(0);
            }
        });
        // A mostly horizontal drag does not start a refresh.
        mPtrFrameLayout.disableWhenHorizontalMove(true);

        mListView = (ListView) view.findViewById(R.id.listView);
        mMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.ptr_loadmoreview);
        mMoreContainer.useDefaultFooter();
        // Shows the loading footer even while the first page is loading.
        mMoreContainer.setShowLoadingForFirstPage(true);
        mListView.setOnItemClickListener(this);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        // load more container
        mMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer container) {
                // Pre-increments the page so pages 1, 2, ... are requested in turn. Because the
                // page is above 0, queryData sends the last loaded oid as a cursor.
                queryData(++currentPage);
            }
        });
        // Delays the first refresh by 150 ms instead of starting it inside onCreateView, before
        // the returned view has been attached.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
        return view;
    }

    /**
     * Row taps are instead handled by the click listener that getView sets on each row view.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Cancels the order at the given position on the server and, only after a successful response,
     * removes that same captured object from the adapter. Because removal uses the object rather
     * than the position, a shifted list does not remove the wrong row. On failure the row stays
     * and a "delete failed" toast is shown.
     */
    private void onDeleteItemClick(final int position) {
        final ItemOrder order = (ItemOrder) mAdapter.getItem(position);
        if (null != order) {
            String uid = String.valueOf(UserManager.getInstance().getUid());
            String url = "http://203.0.113.1:3005/api/pay/handle";
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("cancel", "1");
            param.put("uid", uid);
            param.put("oid", order.oid);
            VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(BaseRequest.buildPost(url, param,
                    new BaseCallback<ApiBase>() {

                        @Override
                        public void onSuccess(ApiBase result) {
                              if (mAdapter != null) {
                                  mAdapter.notifyDataRemoved(order);
                              }
                        }

                        @Override
                        public Class<ApiBase> getResultClass() {
                            return ApiBase.class;
                        }

                        @Override
                        public void onFail() {
                            ToastManager.show(getActivity(), "删除失败!");
                        }
                    }));
        }
    }

    /**
     * Fetches one page of orders. Page 0 sends old=0 and oid=0 for the newest orders. Any later
     * page sends old=1 with the oid of the last order currently in the adapter. For example, if
     * the list ends with oid 812, loading more sends old=1 and oid=812.
     */
    private void queryData(final int page) {
        String uid = String.valueOf(UserManager.getInstance().getUid());
        String url = "http://203.0.113.1:3005/api/pay/v2/order_list";
        Map<String, Object> param = new HashMap<String, Object>();
        // A negative status leaves the status parameter out of the request entirely.
        if (this.orderStatus >= 0) {
            param.put("status", this.orderStatus);
        }
        param.put("old", page > 0 ? 1 : 0);
        param.put("oid", page > 0 ? mAdapter.getLastedOid() : 0L);

        param.put("uid", uid);
        VolleyHelper.getInstance(getActivity()).add(BaseRequest.buildGet(url, param,
                new BaseCallback<ApiOrderList>() {

                    @Override
                    public Class getResultClass() {
                        return ApiOrderList.class;
                    }

                    @Override
                    public void onFail() {
                        // Failure ends both the footer and the header spinner, whichever one
                        // started the request, and the footer shows a load-failed message.
                        mMoreContainer.loadMoreError(0, "加载失败!");
                        mPtrFrameLayout.refreshComplete();
                    }

                    @Override
                    public void onSuccess(ApiOrderList result) {

                        // Records the page that actually succeeded.
                        currentPage = page;
                        if (currentPage > 0) {

                            // A page counts as empty when the result is null, its data is null or
                            // it has zero items. For example, a page of 10 orders calls
                            // loadMoreFinish(false, true), and an empty page calls
                            // loadMoreFinish(true, false).
                            boolean empty = result != null && result.getData() != null
                                    && result.getData().size() > 0 ? false : true;
                            mMoreContainer.loadMoreFinish(empty, empty ? false : true);
                            mAdapter.notifyAddDataChanged(result);
                        } else {
                            // Page 0 replaces the adapter data. A null result or null data keeps
                            // the old rows, while an empty list clears them.
                            mPtrFrameLayout.refreshComplete();
                            mAdapter.notifyDataChanged(result);
                        }
                    }

                }));
    }

    /**
     * Converts dp to pixels for the current screen. For example, 60 dp becomes 120 px at density
     * 2.0, and the cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Holds the loaded orders in display order, with the last entry supplying the paging cursor.
     * The list is replaced on refresh, appended on load-more and shrunk on delete.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * Starts empty, so getCount is 0 and getLastedOid returns 0 before the first load.
         */
        private List<ItemOrder> list = new ArrayList<ItemOrder>();

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return getItem(position).hashCode();
        }

        /**
         * Reuses the row and its MyHolder when convertView is given. The holder's position is
         * updated in both branches because a recycled row may now show a different order, and the
         * row click listener reads that position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder holder = null;
            if (convertView == null) {
                holder = new MyHolder();
                convertView = View.inflate(getActivity(), R.layout.fragment_order_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.delete = (Button)convertView.findViewById(R.id.delete);

                // Sets the thumbnail to 60x60 dp in pixels. This requires the image's parent to be
                // a RelativeLayout, since the params are cast to that type.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                layoutParams.width = dp2px(60);
                layoutParams.height = dp2px(60);
                holder.image.setLayoutParams(layoutParams);
                holder.position = position;
                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
                holder.position = position;
            }

            ItemOrder order = (ItemOrder) getItem(position);
            holder.title.setText(order.title);
            // fid is the thumbnail's file id. Type 0 takes the first picture of the first item,
            // type 1 takes the first activity's fid, and a missing item or activity falls back to
            // "0".
            String fid = "";
            if (order.type == 0) {
                ItemShop item = order.getItemGood(0);
                if (item == null) {
                    fid = "0";
                } else {
                    fid = String.valueOf(item.getItemPic(0));
                }
                holder.desc.setText(item != null ? item.getTitle() : "");
            } else if (order.type == 1) {
                ItemAcitivity acitivity = order.getItemActivity(0);
                if (acitivity == null) {
                    fid = "0";
                } else {
                    fid = acitivity.fid;
                }
                holder.desc.setText(acitivity != null ? acitivity.address : "");
            }

            holder.status.setText(matchOrderStatus(order.status));
            // The delete button carries the current position in its tag, which is read at click
            // time, so a recycled row deletes the order it now shows.
            holder.delete.setTag(position);
            holder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer)v.getTag();
                    onDeleteItemClick(position);
                }
            });

            // The listener looks up the order through the holder's position instead of capturing
            // it, so it stays correct after the row is recycled.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MyHolder holder = (MyHolder)v.getTag();
                    ItemOrder order = (ItemOrder) mAdapter.getItem(holder.position);
                    if (order != null) {
                        Bundle bundle = new Bundle();
                        // Paid orders (to ship, shipped, completed) open the detail page
                        if (order.status == 1 || order.status == 2 || order.status == 3) {
                            bundle.putSerializable("itemorder", order);
                            FragmentContainerActivity.startFragment(OrderFragment.this,  OrderDetailFragment.class.getName(), bundle);
                        } else {
                            // Statuses 0, -1 and any other value open the confirmation screen,
                            // started from the activity rather than from this fragment.
                            bundle.putSerializable("itemorder", order);
                            FragmentContainerActivity.startFragment(getActivity(),  ConfirmOrderFragment.class.getName(), bundle);
                        }
                    }
                }
            });
            // The URL is compared with the one stored in the image's tag, so rebinding a row to
            // the same image skips reloading. A new URL is stored before loading starts.
            String url = ApiUrls.getFileUrl(fid);
            if (! url.equals(holder.image.getTag())) {
                holder.image.setTag(url);
                ImageLoader.getInstance().displayImage(url, holder.image,ValrazoApplication.getInstance().getDisplayOptions());
            }
            return convertView;
        }

        public void notifyDataChanged(ApiOrderList list) {
            if (list != null && list.getData() != null ) {
                this.list = list.getData();
                notifyDataSetChanged();
            }
        }

        /**
         * Removes the order by equals on the captured object. If it is no longer present, nothing
         * is removed but the view is still notified.
         */
        public void notifyDataRemoved(ItemOrder order) {
            if (list != null) {
                list.remove(order);
                notifyDataSetChanged();
            }
        }

        /**
         * Returns the oid of the last order, or 0 when the list is empty. queryData sends this
         * value as the next-page cursor.
         */
        public long getLastedOid() {
            return getCount() <= 0 ? 0 :
                    ((ItemOrder)getItem(getCount() - 1)).oid;
        }

        /**
         * Appends a later page after the current rows and ignores a null result or null data.
         */
        public void notifyAddDataChanged(ApiOrderList result) {
            if (result != null && result.getData() != null) {
                list.addAll(result.getData());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Per-row view cache kept in the row's tag. position is the adapter position the row last
     * displayed.
     */
    private class MyHolder {
        public ImageView image;
        public TextView title;
        public TextView desc;
        public TextView price;
        public TextView status;
        public Button delete;
        public int position;
    }

    /**
     * Maps a status code to its label: -1 and 0 both mean unpaid, 1 awaiting shipment, 2 shipped
     * and 3 received. Any other value gives an empty label.
     */
    private String matchOrderStatus(int status) {
        String ret = "";
        switch(status) {
            case -1:
            case 0:
                ret = "未支付";
                break;
            case 1:
                ret = "待发货";
                break;
            case 2:
                ret = "已发货";
                break;
            case 3:
                ret = "签收完成";
                break;
        }
        return ret;
    }
}
