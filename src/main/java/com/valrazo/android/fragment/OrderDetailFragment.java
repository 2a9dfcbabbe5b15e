/*
 * Shows the details of an order, or of items about to be ordered, as one vertical RecyclerView.
 * onViewCreated uses one argument key to build a list of ItemShop, ItemAcitivity or
 * ItemRecipeOrder objects, and keeps the ItemOrder only when one was passed. MyAdapter lays out a
 * status banner, an address header, one row per item and a final total row. The status and header
 * rows read itemOrder; item rows edit quantities in place and then rebind every row, so the total
 * follows. Prices are held as integer hundredths and shown with two decimals.
 */
package com.valrazo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ItemAcitivity;
import com.valrazo.android.model.ItemOrder;
import com.valrazo.android.model.ItemRecipeOrder;
import com.valrazo.android.model.ItemShop;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailFragment extends BaseValrazoFragment {
    /**
     * Argument keys; onViewCreated checks them in the order ITEMORDER, ITEMSHOP, ITEMSHOPS,
     * ITEMACTIVITY, ITEMACTIVITYS, ITEMRECIPEPRDERS and uses only the first one present.
     */
    public static final String KEYARG_ITEMSHOP = "itemshop";
    public static final String KEYARG_ITEMSHOPS = "itemshops";
    public static final String KEYARG_ITEMACTIVITY = "activity";
    public static final String KEYARG_ITEMACTIVITYS = "activitys";
    public static final String KEYARG_ITEMORDER = "itemorder";
    public static final String KEYARG_ITEMRECIPEPRDERS = "itemRecipeOrder";

    /**
     * Row view types returned by getItemViewType: position 0 is STATUS, 1 is HEADER, the last
     * position is TOTAL and every position between is ITEM.
     */
    public static final int ITEM_VIEW_TYPE_STATUS = 0;
    public static final int ITEM_VIEW_TYPE_HEADER = 1;
    public static final int ITEM_VIEW_TYPE_ITEM = 2;
    public static final int ITEM_VIEW_TYPE_TOTAL = 3;

    private MyAdapter<Object> mAdapter;
    /**
     * Set only when the arguments carry an ItemOrder; when it is null, the status and header rows
     * fall back to status 0 and empty strings.
     */
    private ItemOrder itemOrder;

    @Override
    protected View initViews(LayoutInflater inflater) {
        return inflater.inflate(R.layout.confirm_orderdetail, null);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("订单详情");
        // The arguments bundle is read without a null check, so the fragment must be started with
        // one.
        Bundle bundle = getArguments();
        List<Object> data = new ArrayList<>();
        // An ItemOrder contributes its goods when type is 0 and its activity list when type is 1;
        // null lists add nothing, and any other type leaves the list empty.
        if (bundle.containsKey(KEYARG_ITEMORDER)) {
            ItemOrder item = (ItemOrder) bundle.getSerializable(KEYARG_ITEMORDER);
            if (item.type == 0) {
                data.addAll(item.goods == null ? new ArrayList() : item.goods);
            } else if(item.type == 1) {
                data.addAll(item.activity == null ? new ArrayList() : item.activity);
            }
            itemOrder = item;
        } else if (bundle.containsKey(KEYARG_ITEMSHOP)) {
            ItemShop item = (ItemShop) bundle.getSerializable(KEYARG_ITEMSHOP);
            data.add(item);
        } else if (bundle.containsKey(KEYARG_ITEMSHOPS)) {
            // The list-valued keys replace data with the list read from the arguments; if that
            // comes back null, MyAdapter swaps in an empty list.
            data = (List<Object>) bundle.getSerializable(KEYARG_ITEMSHOPS);
        } else if (bundle.containsKey(KEYARG_ITEMACTIVITY)) {
            ItemAcitivity item = (ItemAcitivity) bundle.getSerializable(KEYARG_ITEMACTIVITY);
            data.add(item);
        } else if (bundle.containsKey(KEYARG_ITEMACTIVITYS)) {
            data = (List<Object>) bundle.getSerializable(KEYARG_ITEMACTIVITYS);
        }else if (bundle.containsKey(KEYARG_ITEMRECIPEPRDERS)) {
            data = (List<Object>) bundle.getSerializable(KEYARG_ITEMRECIPEPRDERS);
        }

        RecyclerView listView = (RecyclerView) view.findViewById(R.id.listview);
        LinearLayoutManager linearlayout = new LinearLayoutManager(getActivity());
        linearlayout.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearlayout);
        mAdapter = new MyAdapter<>(data);
        listView.setAdapter(mAdapter);//绑定Adapter
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rows are typed by position and each item's class is found with instanceof, so data may mix
     * ItemShop, ItemAcitivity and ItemRecipeOrder objects.
     */
    private class MyAdapter<T> extends RecyclerView.Adapter {
        /**
         * Data kinds returned by getItemDataType, separate from the row view types above;
         * TYPE_SHOP is also the fallback.
         */
        private static final int TYPE_SHOP = 0;
        private static final int TYPE_ACTIVITY = 1;
        private static final int ITEM_RECIPEORDER = 2;
        private List<T> data = new ArrayList<>();

        /**
         * A null list is replaced by an empty one, so data is never null, and an empty order still
         * shows the status, header and total rows.
         */
        public MyAdapter(List<T> list) {
            if (list != null) {
                data = list;
            } else {
                data = new ArrayList<>();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder itemHolder = null;

            // The status banner is a TextView built in code that spans the full screen width and
            // is 80dp high, with centred white text on the main colour.
            if (viewType == ITEM_VIEW_TYPE_STATUS) {//订单状态
                //获取屏幕宽度
                WindowManager wm2 = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

                DisplayMetrics outMetrics = new DisplayMetrics();
                wm2.getDefaultDisplay().getMetrics(outMetrics);
                int screenWidth = outMetrics.widthPixels;
                TextView v = new TextView(getActivity()) ;
                v.setBackgroundResource(R.color.main);
                v.setTextColor(getActivity().getResources().getColor(R.color.white));
                v.setGravity(Gravity.CENTER);
                v.setHeight(dp2px(80));
                v.setWidth(screenWidth);

                itemHolder = new RecyclerView.ViewHolder(v) {
                };
            } else if (viewType == ITEM_VIEW_TYPE_HEADER) {//收货地址
                View view = View.inflate(getActivity(), R.layout.confirm_order_header, null);
                itemHolder = new HeaderHolder(view);
            }else if (viewType == ITEM_VIEW_TYPE_TOTAL) {
                // The total row is a plain TextView with default styling; its text is filled in at
                // bind time.
                TextView v = new TextView(getActivity()) ;
                itemHolder = new RecyclerView.ViewHolder(v) {
                };
            } else {//内容列表
                final  View view = View.inflate(getActivity(), R.layout.confirmorder_item_layout, null);
                itemHolder = new ItemHolder(view);
            }

            return itemHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Branches on the same position-based view type used to create the holder, so each
            // cast below matches the holder built for that row.
            final  int viewType = getItemViewType(position);
            if (viewType == ITEM_VIEW_TYPE_STATUS) {//头部
                TextView tv = (TextView)holder.itemView;
                // Status text comes from matchOrderStatus; without an order it shows the label for
                // status 0.
                tv.setText(matchOrderStatus(itemOrder != null ? itemOrder.status : 0));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = new Bundle();
                        args.putLong(ExpressInfoFragment.KEY_OID, itemOrder.oid);
                        FragmentContainerActivity.startFragment((Activity)getContext(), ExpressInfoFragment.class.getName(), args);
                    }
                });
            } else if(viewType == ITEM_VIEW_TYPE_HEADER) {//收货地址
                // Header fields come from itemOrder and stay blank when the fragment was opened
                // with item lists instead of an order.
                HeaderHolder itemHolder = (HeaderHolder) holder;
                String addr = itemOrder != null ? itemOrder.addre_info : "";
                String name = itemOrder != null ? itemOrder.name : "";
                String mail = itemOrder != null ? itemOrder.phone : "";
                itemHolder.address.setText(addr);
                itemHolder.address_name.setText(name);
                itemHolder.address_mail.setText(mail);
            }else if(viewType == ITEM_VIEW_TYPE_TOTAL) {
                TextView tv = (TextView)holder.itemView;
                // Recomputed from data on every bind, so the quantity listeners only need to call
                // notifyDataSetChanged to refresh it.
                tv.setText("合计:"+"￥" + String.format("%.2f", getTotalPrice()) + "元");
            }else {//内容列表
                final ItemHolder itemHolder = (ItemHolder) holder;
                if (getItemDataType(position) == TYPE_SHOP) {//商品类型
                    ItemShop item = (ItemShop) this.getItemData(position);

                    itemHolder.title.setText(item.getTitle());
                    itemHolder.desc.setText(item.getInfo());
                    itemHolder.norms.setText("规格: " + item.getNorms());
                    // Uses the promotion price only when is_promote is 1 and that price is
                    // nonzero, then divides by 100; for example, 1299 with no promotion shows
                    // ￥12.99.
                    double p_price = (item.getIs_promote() == 1 && item.getPromote_price() != 0 ? item.getPromote_price() : item.getPrice()) / 100.0;
                    itemHolder.price.setText("￥" + String.format("%.2f", p_price));
                    itemHolder.part.setText(String.valueOf(item.getNum()));

                    // The position goes in the tag and is read back when editing finishes, so the
                    // listener looks up the item from the adapter rather than using a captured
                    // one.
                    itemHolder.part.setTag(position);
                    itemHolder.part.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            // Only the Done action commits: blank or non-positive input becomes 0,
                            // any other number becomes the quantity, and the full rebind refreshes
                            // every row, including the total. Returning false leaves the default
                            // editor action handling in place.
                            if (i == EditorInfo.IME_ACTION_DONE) {
                                int pos = (Integer) textView.getTag();
                                String text = textView.getText().toString();
                                ItemShop item = (ItemShop) mAdapter.getItemData(pos);
                                if (!text.equals(item.getNum())) {
                                    item.setNum((TextUtils.isEmpty(text) || Integer.valueOf(text) <= 0) ? 0 : Integer.valueOf(text));
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }

                                }
                            }
                            return false;
                        }
                    });
                    if (item.getPics() != null && item.getPics().size() > 0) {
                        String pid = String.valueOf(item.getPics().get(0));
                        ImageLoader.getInstance().displayImage(
                                ApiUrls.getFileUrl(pid),
                                itemHolder.image, ValrazoApplication.getInstance()
                                        .get60AvatarOptions());
                    }
                } else if(getItemDataType(position) == TYPE_ACTIVITY) {//活动类型
                    ItemAcitivity item = (ItemAcitivity) this.getItemData(position);
                    // Activity rows use price directly with no promotion check; for example, 5000
                    // hundredths shows as 50.00.
                    double p_price = item.price / 100.0;
                    String s_price = String.format("%.2f", p_price);
                    // An empty norms is filled with a per-person label built from the formatted
                    // price and written back into the item, so it stays after this bind.
                    if(TextUtils.isEmpty(item.norms)) {
                        item.norms = s_price + "元/人次";
                    }
                    itemHolder.title.setText(item.title);
                    itemHolder.desc.setText(item.address);
                    itemHolder.norms.setText("规格: " + item.norms);
                    itemHolder.price.setText("￥" + s_price);
                    itemHolder.part.setText(String.valueOf(item.num));

                    itemHolder.part.setTag(position);
                    itemHolder.part.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            // Same commit rule as the shop row, writing the parsed value straight
                            // into the activity's num field.
                            if (i == EditorInfo.IME_ACTION_DONE) {
                                int pos = (Integer) textView.getTag();
                                String text = textView.getText().toString();
                                ItemAcitivity item = (ItemAcitivity) mAdapter.getItemData(pos);
                                if (!text.equals(item.num)) {
                                    item.num = (TextUtils.isEmpty(text) || Integer.valueOf(text) <= 0) ? 0 : Integer.valueOf(text);
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }

                                }
                            }
                            return false;
                        }
                    });
                    // The activity image comes from its fid, not from a pics list.
                    String ffid = item == null ? "0" : item.fid;
                    ImageLoader.getInstance().displayImage(
                            ApiUrls.getFileUrl(ffid),
                            itemHolder.image, ValrazoApplication.getInstance()
                                    .get60AvatarOptions());
                }else if(getItemDataType(position) == ITEM_RECIPEORDER) {//菜谱类型
                    ItemRecipeOrder item = (ItemRecipeOrder) this.getItemData(position);
                    // The row shows the base price in hundredths, formatted with two decimals.
                    double p_price = item.getPrice() / 100.0;
                    String s_price = String.format("%.2f", p_price);
                    // As with activities, a missing norms is replaced in the item itself by a
                    // per-person label made from the price.
                    if(TextUtils.isEmpty(item.getNorms())) {
                        item.setNorms(s_price + "元/人次");
                    }
                    itemHolder.title.setText(item.getTitle());
                    itemHolder.desc.setText(item.getLocal());
                    itemHolder.norms.setText("规格: " + item.getNorms());
                    itemHolder.price.setText("￥" + s_price);
                    itemHolder.part.setText(String.valueOf(item.getNum()));

                    itemHolder.part.setTag(position);
                    itemHolder.part.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            if (i == EditorInfo.IME_ACTION_DONE) {
                                int pos = (Integer) textView.getTag();
                                String text = textView.getText().toString();
                                ItemRecipeOrder item = (ItemRecipeOrder) mAdapter.getItemData(pos);
                                if (!text.equals(item.getNum())) {
                                    item.setNum((TextUtils.isEmpty(text) || Integer.valueOf(text) <= 0) ? 0 : Integer.valueOf(text));
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }

                                }
                            }
                            return false;
                        }
                    });
                    // Only the first picture id is loaded; nothing is requested when the list is
                    // null or empty.
                    if (item.getPics() != null && item.getPics().size() > 0) {
                        String pid = String.valueOf(item.getPics().get(0));
                        ImageLoader.getInstance().displayImage(
                                ApiUrls.getFileUrl(pid),
                                itemHolder.image, ValrazoApplication.getInstance()
                                        .get60AvatarOptions());
                    }
                }

            }
        }

        /**
         * Maps an order status to its label: -1 and 0 share the unpaid label, 1 to 3 cover
         * awaiting shipment, shipped and signed for, and any other value yields an empty string.
         */
        private String matchOrderStatus(int statusValue) {
            String status = "";
            switch (statusValue){
                case -1:
                    status = "未支付";
                    break;
                case 0:
                    status = "未支付";
                    break;
                case 1:
                    status = "待发货";
                    break;
                case 2:
                    status = "已发货";
                    break;
                case 3:
                    status = "签收完成";
                    break;
            }
            return status;
        }


        /**
         * 获取条目数据类型  0 商品，1 活动，2 菜谱
         */
        private int getItemDataType(int position) {
            // Null items and classes other than the three known ones fall back to 0, the shop
            // kind.
            int type = 0;
            Object item = this.getItemData(position);
            if (item != null && item instanceof ItemShop) {
                type = TYPE_SHOP;
            } else if  (item != null && item instanceof ItemAcitivity) {
                type = TYPE_ACTIVITY;
            } else if (item != null && item instanceof ItemRecipeOrder) {
                type = ITEM_RECIPEORDER;
            }
            return type;
        }

        /**
         * 获取指定索引条目数据
         */
        public Object getItemData(int position) {
            // Subtracts the two leading rows; an index at or past the end, as for the total row,
            // returns null. Example: with 3 items, position 4 maps to index 2 and position 5 gives
            // null.
            int index = position - getHeaderCount();
            return (data != null && index < data.size()) ? data.get(index) : null;
        }


        /**
         * Sums quantity times unit price in integer hundredths over all items, using the promotion
         * price for shops and recipes when is_promote is 1 and that price is nonzero, then divides
         * once by 100. Example: a shop item with num 2 and promote price 1500 plus an activity
         * with num 1 and price 2000 gives 5000, shown as 50.00.
         */
        private double getTotalPrice() {
            int price = 0;
            for(int i = 0; i < data.size(); i++) {
                Object item = data.get(i);
                if (item != null && item instanceof ItemShop) {
                    ItemShop shop = (ItemShop) item;
                    price += shop.getNum() * (shop.getIs_promote() == 1 && shop.getPromote_price() != 0 ? shop.getPromote_price() : shop.getPrice());
                }else if (item != null && item instanceof ItemAcitivity) {
                    price += ((ItemAcitivity) item).num* ((ItemAcitivity) item).price;
                }else if (item != null && item instanceof ItemRecipeOrder) {
                    ItemRecipeOrder recipe = (ItemRecipeOrder) item;
                    price += recipe.getNum() * (recipe.getIs_promote() == 1 && recipe.getPromote_price() != 0 ? recipe.getPromote_price() : recipe.getPrice());
                }
            }

            return price/100.0;
        }


        @Override
        public long getItemId(int position) {
            return this.getItemData(position).hashCode();
        }

        @Override
        public int getItemCount() {
            // Two leading rows, one row per item and one trailing total row; an empty list still
            // yields 3.
            return data.size() + getHeaderCount()+1;
        }

        private int getHeaderCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            // Example with 3 items: the count is 6, positions 2 to 4 are items, and position 5 is
            // TOTAL because it exceeds data.size() + 1 = 4.
            if (position == 0) {
                type = ITEM_VIEW_TYPE_STATUS;
            } else if (position == 1){
                type = ITEM_VIEW_TYPE_HEADER;
            }else if (position > (data.size() + 1)) {
                type = ITEM_VIEW_TYPE_TOTAL;
            } else {
                type = ITEM_VIEW_TYPE_ITEM;
            }
            return type;
        }
    }

    /**
     * Holds the three address fields of the header row, filled from itemOrder at bind time.
     */
    class HeaderHolder extends RecyclerView.ViewHolder{
        TextView address ;
        TextView address_name ;
        TextView address_mail ;

        public HeaderHolder(View view){
            super(view);
            address = (TextView) view.findViewById(R.id.tv_address);
            address_name = (TextView) view.findViewById(R.id.tv_address_name);
            address_mail = (TextView) view.findViewById(R.id.tv_address_mail);
        }
    }

    /**
     * Views of one item row; part is the editable quantity whose Done action updates the item's
     * num.
     */
    class ItemHolder extends RecyclerView.ViewHolder{
        ImageView image ;
        TextView title;
        TextView desc ;
        TextView norms ; //规格
        TextView price ;
        EditText part ;

        public ItemHolder(View view){
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_small_pic);
            title = (TextView) view.findViewById(R.id.tv_title);
            desc = (TextView) view.findViewById(R.id.tv_desc);
            norms = (TextView) view.findViewById(R.id.tv_norms);
            price = (TextView) view.findViewById(R.id.tv_price);
            part = (EditText) view.findViewById(R.id.ed_part);
        }
    }

    /**
     * 像素转换
     */
    private int dp2px(int dpVal) {

        // Converts dp to pixels with the current display density and truncates; for example, 80dp
        // at density 2.0 gives 160 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,  getResources().getDisplayMetrics());

    }
}
