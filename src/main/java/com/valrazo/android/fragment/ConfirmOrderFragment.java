/*
 * Builds an order-confirmation screen from fragment arguments and, on request, starts payment for
 * it. initViews turns the arguments into a list of shop, activity or recipe entries and hands it
 * to MyAdapter, which shows an address header, one row per entry, a total row and a footer.
 * Tapping the header opens AddressListFragment for a result; onActivityResult passes the chosen
 * address to the adapter, and the pay button works only once an address is stored there. pay()
 * posts the adapter's order parameters, runs PayTask on a worker thread with the returned order
 * string, and sends the outcome to mHandler, which shows a toast on the main thread.
 */
package com.valrazo.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.core.FragmentContainerActivity;
import com.core.net.VolleyHelper;
import com.core.utils.ToastManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.alipay.AuthResult;
import com.valrazo.android.alipay.PayResult;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ApiGetOrder;
import com.valrazo.android.model.ItemAcitivity;
import com.valrazo.android.model.ItemAddress;
import com.valrazo.android.model.ItemOrder;
import com.valrazo.android.model.ItemRecipeOrder;
import com.valrazo.android.model.ItemShop;
import com.valrazo.android.model.ItemUser;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfirmOrderFragment extends BaseValrazoFragment {

    /**
     * Values of Message.what that mHandler switches on; the pay thread sends SDK_PAY_FLAG with the
     * PayTask result map as msg.obj.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Argument keys read by initViews, which checks them in the order itemorder, itemshop,
     * itemshops, activity, activitys, itemRecipeOrder and uses only the first one present.
     */
    public static final String KEYARG_ITEMSHOP = "itemshop";
    public static final String KEYARG_ITEMSHOPS = "itemshops";
    public static final String KEYARG_ITEMACTIVITY = "activity";
    public static final String KEYARG_ITEMACTIVITYS = "activitys";
    public static final String KEYARG_ITEMRECIPEPRDERS = "itemRecipeOrder";
    public static final String KEYARG_ITEMORDER = "itemorder";

    private MyAdapter mAdapter;
    /**
     * Set only when the itemorder argument is given; the header falls back to its address, name
     * and phone until the user picks an address.
     */
    private ItemOrder itemOrder;

    /**
     * Row kinds: position 0 is the header, positions 1..n are entries, n+1 is the total and n+2 is
     * the footer, for n entries.
     */
    public static final int ITEM_VIEW_TYPE_HEADER = 0;
    public static final int ITEM_VIEW_TYPE_ITEM = 1;
    public static final int ITEM_VIEW_TYPE_TOTAL = 2;
    public static final int ITEM_VIEW_TYPE_FOOTER = 3;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title text for the screen, set after the base class has set up the view.
        setTitle("确认订单");
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.confirm_order, null);
        Bundle args = getArguments();
        List<Object> data = new ArrayList<>();
        // An existing order supplies its goods when type is 0 and its activities when type is 1;
        // any other type leaves the list empty. A null goods or activity list also gives an empty
        // list.
        if (args.containsKey(KEYARG_ITEMORDER)) {
            ItemOrder order = (ItemOrder) args.getSerializable(KEYARG_ITEMORDER);
            if (order.type == 0) {
                data.addAll((order.goods == null ? new ArrayList<ItemShop>() : order.goods));
            } else if (order.type == 1) {
                data.addAll((order.activity == null ? new ArrayList<ItemAcitivity>() : order.activity));
            }
            itemOrder = order;
        } else if (args.containsKey(KEYARG_ITEMSHOP)) {
            ItemShop shop = (ItemShop) args.getSerializable(KEYARG_ITEMSHOP);
            data.add(shop);

        } else if (args.containsKey(KEYARG_ITEMSHOPS)) {
            // The list argument replaces data outright rather than being copied in, so the adapter
            // edits the same entry objects that arrived in the arguments.
            data = (List<Object>) args.getSerializable(KEYARG_ITEMSHOPS);

        } else if (args.containsKey(KEYARG_ITEMACTIVITY)) {
            ItemAcitivity item = (ItemAcitivity) args.getSerializable(KEYARG_ITEMACTIVITY);
            data.add(item);

        } else if (args.containsKey(KEYARG_ITEMACTIVITYS)) {
            data = (List<Object>) args.getSerializable(KEYARG_ITEMACTIVITYS);
        } else if (args.containsKey(KEYARG_ITEMRECIPEPRDERS)) {
            data = (List<Object>) (args.getSerializable(KEYARG_ITEMRECIPEPRDERS));
        }

        RecyclerView listView = (RecyclerView) root.findViewById(R.id.listview);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(manager);

        // The adapter keeps this list, and quantity edits change the entries in place, so
        // getTotalPrice and getOrderParam always read the current quantities.
        mAdapter = new MyAdapter(data);
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        root.findViewById(R.id.ll_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getOrderParam reads the selected address's phone, so the order is only sent
                // after the user has picked an address; an address that came only from itemOrder
                // does not count.
                boolean isHasAddress = mAdapter.hasItemAddress();
                if (isHasAddress) {
                    pay();
                } else {
                    ToastManager.show(getActivity(), "请您先选择收货地址.");
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address picker reports its choice with RESULT_CANCELED and an "item_address" extra;
        // any result without that extra is ignored.
        if (resultCode == Activity.RESULT_CANCELED && data != null && data.hasExtra("item_address")) {
            ItemAddress item = (ItemAddress) data.getSerializableExtra("item_address");
            mAdapter.notifyItemAddress(item);
        }
    }

    /**
     * Holds the views of one entry row; the same layout serves shop, activity and recipe entries.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_small_pic);
            title = (TextView) view.findViewById(R.id.tv_title);
            desc = (TextView) view.findViewById(R.id.tv_desc);
            norms = (TextView) view.findViewById(R.id.tv_norms);
            price = (TextView) view.findViewById(R.id.tv_price);
            part = (EditText) view.findViewById(R.id.ed_part);
        }

        ImageView image;
        TextView title;
        TextView desc;// 简述
        TextView norms;//规格
        TextView price;//价格
        EditText part;//份数
    }

    /**
     * Holds the header's address, receiver and contact text views; the whole header is clickable
     * to change the address.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView address;//收货地址
        TextView address_name;//收货人
        TextView address_mail;//邮箱

        public HeaderHolder(View view) {
            super(view);
            address = (TextView) view.findViewById(R.id.tv_address);
            address_name = (TextView) view.findViewById(R.id.tv_address_name);
            address_mail = (TextView) view.findViewById(R.id.tv_address_mail);
        }
    }

    /**
     * Adapter that lays out header, entries, total and footer around the entry list, and also
     * holds the chosen address and builds the order request parameters.
     */
    private class MyAdapter<T> extends RecyclerView.Adapter {
        private static final int TYPE_SHOP = 0;
        private static final int TYPE_ACTIVITY = 1;
        private static final int ITEM_RECIPEORDER = 2;
        private List<T> data = new ArrayList<>();
        /**
         * The most recently bound total row, kept so that the quantity watcher can redraw the
         * total without rebinding the list.
         */
        private TextView totalView;

        public MyAdapter(List<T> list) {
            // A null list becomes an empty one, giving three rows: header, total and footer.
            data = (list == null) ? new ArrayList<T>() : list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The total row is a TextView built in code rather than inflated. Any view type that
            // is not header, total or footer gets the entry layout.
            View v = null;
            RecyclerView.ViewHolder holder = null;
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                v = View.inflate(getActivity(), R.layout.confirm_order_header, null);
                holder = new HeaderHolder(v);
            } else if (viewType == ITEM_VIEW_TYPE_TOTAL) {
                TextView view = new TextView(getActivity());
                view.setTextSize(15);
                view.setTextColor(getActivity().getResources().getColor(R.color.main));
                holder = new RecyclerView.ViewHolder(view) {
                };
            } else if (viewType == ITEM_VIEW_TYPE_FOOTER) {
                v = View.inflate(getActivity(), R.layout.confirm_order_footer, null);
                holder = new RecyclerView.ViewHolder(v) {
                };
            } else {
                v = View.inflate(getActivity(), R.layout.confirmorder_item_layout, null);
                holder = new ItemHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int viewType = getItemViewType(position);
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                HeaderHolder itemHolder = (HeaderHolder) holder;
                itemHolder.address.setText(getAddress());
                itemHolder.address_name.setText(getAddressName());
                itemHolder.address_mail.setText(getAddressMail());
                // Opens the address list for a result with request code 0, passing the current
                // user id; the chosen address returns through the fragment's onActivityResult.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = new Bundle();
                        args.putLong("key_uid", UserManager.getInstance().getUid());
                        FragmentContainerActivity.startFragmentForResult((Activity) getContext(),
                                AddressListFragment.class.getName(), args, 0);
                    }
                });
            } else if (viewType == ITEM_VIEW_TYPE_TOTAL) {
                TextView view = (TextView) holder.itemView;
                // The total is formatted to two decimals, e.g. a sum of 28.0 is shown as
                // "合计:￥28.00元".
                view.setText("合计:￥" + String.format("%.2f", getTotalPrice()) + "元");
                totalView = view;
            } else if (viewType != ITEM_VIEW_TYPE_FOOTER) {
                final ItemHolder itemHolder = (ItemHolder) holder;
                // Entries are dispatched by runtime class; getItemDataType also returns TYPE_SHOP
                // when the entry is null or of another class.
                if (getItemDataType(position) == TYPE_SHOP) {

                    double v_price;
                    final ItemShop item = (ItemShop) getItemData(position);
                    itemHolder.title.setText(item.getTitle());
                    itemHolder.desc.setText(item.getInfo());
                    itemHolder.norms.setText("规格: " + item.getNorms());
                    // The promotional price is used only when is_promote is 1 and the promote
                    // price is nonzero. Prices are integer hundredths, so 1250 shows as "￥12.50".
                    if (item.getIs_promote() == 1 && item.getPromote_price() != 0) {
                        v_price = item.getPromote_price() / 100.0;
                        itemHolder.price.setText("￥" + String.format("%.2f", v_price));
                    } else {
                        double p_price = item.getPrice() / 100.0;
                        itemHolder.price.setText("￥" + String.format("%.2f", p_price));
                    }

                    // The row position is stored as the field's tag so the listeners below look up
                    // the entry for the row that is currently bound.
                    itemHolder.part.setTag(position);
                    itemHolder.part.setText(String.valueOf(item.getNum()));
                    // Each nonblank edit updates the entry's quantity at once and redraws only the
                    // total row, leaving the other rows as they are.
                    itemHolder.part.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            String s = editable.toString().trim();
                            if (!TextUtils.isEmpty(s)) {
                                int position = (Integer) itemHolder.part.getTag();
                                int number = Integer.valueOf(s);
                                ItemShop item = (ItemShop) mAdapter.getItemData(position);
                                if (number != item.getNum()) {
                                    item.setNum((number));
                                    if (totalView != null) {
                                        totalView.setText("合计:￥" + String.format("%.2f", getTotalPrice()) + "元");
                                    }
                                }
                            }
                        }
                    });
                    // When Done is pressed the quantity is clamped: empty text or a value of 0 or
                    // less becomes 0, e.g. "-3" gives 0. A full rebind then refreshes every row
                    // and the total.
                    itemHolder.part.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            if (i == EditorInfo.IME_ACTION_DONE) {
                                int position = (Integer) textView.getTag();
                                String en = textView.getText().toString();
                                ItemShop item = (ItemShop) mAdapter.getItemData(position);
                                if (!en.equals(item.getNum())) {
                                    item.setNum((!TextUtils.isEmpty(en) && Integer.valueOf(en) > 0) ? Integer.valueOf(en) : 0);
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            // Returning false leaves the Done key's default handling to the
                            // TextView.
                            return false;
                        }
                    });

                    // Tapping a shop row opens its detail screen with the shop entry under
                    // "key_good".
                    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle args = new Bundle();
                            args.putSerializable("key_good", (ItemShop) mAdapter.getItemData(position));
                            FragmentContainerActivity.startFragment(getActivity(), GoodsDetailFragment.class.getName(), args);
                        }
                    });
                    // Only the first picture is shown; with no pictures the image view keeps
                    // whatever it showed before.
                    if (item.getPics() != null && item.getPics().size() > 0) {
                        String url = String.valueOf(item.getPics().get(0));
                        ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(url), itemHolder.image, ValrazoApplication.getInstance().getDisplayOptions());
                    }
                } else if (getItemDataType(position) == TYPE_ACTIVITY) {

                    // Activity entries have no promotional price. A blank norms field is filled in
                    // on the entry itself with the unit price, e.g. price 300 gives "3.00元/人次".
                    String s_price;
                    final ItemAcitivity item = (ItemAcitivity) getItemData(position);
                    double p_price = item.price / 100.0;
                    s_price = String.format("%.2f", p_price);
                    if (TextUtils.isEmpty(item.norms))
                        item.norms = s_price + "元/人次";
                    itemHolder.title.setText(item.title);
                    itemHolder.desc.setText(item.address);
                    itemHolder.norms.setText("规格: " + item.norms);
                    itemHolder.price.setText("￥" + String.format("%.2f", p_price));
                    itemHolder.part.setText(String.valueOf(item.num));
                    itemHolder.part.setTag(position);
                    itemHolder.part.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            if (i == EditorInfo.IME_ACTION_DONE) {
                                int position = (Integer) textView.getTag();
                                String en = textView.getText().toString();
                                ItemAcitivity item = (ItemAcitivity) mAdapter.getItemData(position);
                                if (!en.equals(item.num)) {
                                    item.num = (!TextUtils.isEmpty(en) && Integer.valueOf(en) > 0) ? Integer.valueOf(en) : 0;
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            return false;
                        }
                    });
                    // The image is looked up by the activity's fid; "0" is passed only when the
                    // entry is null.
                    String url = "0";
                    if (item != null)
                        url = item.fid;
                    ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(url), itemHolder.image, ValrazoApplication.getInstance().getDisplayOptions());
                } else if (getItemDataType(position) == ITEM_RECIPEORDER) {
                    double v_price;
                    String s_price;
                    final ItemRecipeOrder item = (ItemRecipeOrder) getItemData(position);
                    double p_price = item.getPrice() / 100.0;
                    s_price = String.format("%.2f", p_price);
                    if (TextUtils.isEmpty(item.getNorms()))
                        item.setNorms(s_price + "元/人次");
                    itemHolder.title.setText(item.getTitle());
                    itemHolder.desc.setText(item.getLocal());
                    itemHolder.norms.setText("规格: " + item.getNorms());
                    if (item.getIs_promote() == 1 && item.getPromote_price() != 0) {
                        v_price = item.getPromote_price() / 100.0;
                        itemHolder.price.setText("￥" + String.format("%.2f", v_price));
                    } else {
                        double price = item.getPrice() / 100.0;
                        itemHolder.price.setText("￥" + String.format("%.2f", price));
                    }
                    itemHolder.part.setText(String.valueOf(item.getNum()));
                    itemHolder.part.setTag(position);
                    itemHolder.part.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            if (i == EditorInfo.IME_ACTION_DONE) {
                                int position = (Integer) textView.getTag();
                                String en = textView.getText().toString();
                                ItemRecipeOrder item = (ItemRecipeOrder) mAdapter.getItemData(position);
                                if (!en.equals(item.getNum())) {
                                    item.setNum((!TextUtils.isEmpty(en) && Integer.valueOf(en) > 0) ? Integer.valueOf(en) : 0);
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            return false;
                        }
                    });

                    // Tapping a recipe row opens the recipe detail screen, passing the recipe's
                    // reid under "key_recipe_id".
                    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle args = new Bundle();
                            args.putSerializable("key_recipe_id", item.getReid());
                            FragmentContainerActivity.startFragment(getActivity(), RecipeDetailFragment.class.getName(), args);
                        }
                    });

                    if (item.getPics() != null && item.getPics().size() > 0) {
                        String url = String.valueOf(item.getPics().get(0));
                        ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(url), itemHolder.image, ValrazoApplication.getInstance().getDisplayOptions());
                    }
                }
            }
        }

        /**
         * Text for the address line: the picked address first, then the existing order's stored
         * address, else a prompt asking for an address.
         */
        private String getAddress() {
            String address = "请输入收货地址";
            if (itemAddress != null) {
                address = itemAddress.getDetails();
            } else if (itemOrder != null) {
                address = itemOrder.addre_info;
            }
            return address;
        }

        /**
         * Receiver name, taken from the picked address, then from the existing order, else an
         * empty string.
         */
        private String getAddressName() {
            String address = "";
            if (itemAddress != null) {
                address = itemAddress.getName();
            } else if (itemOrder != null) {
                address = itemOrder.name;
            }
            return address;
        }

        /**
         * Contact line: the picked address's mail, or the existing order's phone when no address
         * has been picked.
         */
        private String getAddressMail() {
            String address = "";
            if (itemAddress != null) {
                address = itemAddress.getMail();
            } else if (itemOrder != null) {
                address = itemOrder.phone;
            }
            return address;
        }


        /**
         * Maps an entry to one of the three local entry kinds; 0 is returned for null or for any
         * other class.
         */
        private int getItemDataType(int position) {
            int type = 0;
            Object object = getItemData(position);
            if (object != null && object instanceof ItemShop) {
                type = TYPE_SHOP;
            } else if (object != null && object instanceof ItemAcitivity) {
                type = TYPE_ACTIVITY;
            } else if (object != null && object instanceof ItemRecipeOrder) {
                type = ITEM_RECIPEORDER;
            }
            return type;

        }

        public Object getItemData(int position) {
            // Row positions are shifted by one for the header, so row 1 reads data[0]. For the
            // total row, position n+1, the index equals the size and null is returned.
            int pos = position - 1;
            return (data != null && pos < data.size()) ? data.get(pos) : null;
        }

        /**
         * Sums quantity times unit price in integer hundredths, then divides by 100. E.g. a shop
         * entry with num 2 and price 1250 plus an activity with num 1 and price 300 gives 2800,
         * returned as 28.0.
         */
        private double getTotalPrice() {
            double price = 0;
            int totalPrice = 0;
            // A shop or recipe entry uses its promote price when is_promote is 1 and that price is
            // nonzero; activities always use price. Null entries add nothing.
            for (int i = 0; i < data.size(); i++) {
                Object object = data.get(i);
                if (object != null && object instanceof ItemShop) {
                    if (((ItemShop) object).getIs_promote() == 1 && ((ItemShop) object).getPromote_price() != 0) {
                        totalPrice += ((ItemShop) object).getNum() * ((ItemShop) object).getPromote_price();
                    } else {
                        totalPrice += ((ItemShop) object).getNum() * ((ItemShop) object).getPrice();
                    }
                } else if (object != null && object instanceof ItemAcitivity) {
                    totalPrice += ((ItemAcitivity) object).num * ((ItemAcitivity) object).price;
                } else if (object != null && object instanceof ItemRecipeOrder) {
                    ItemRecipeOrder item = (ItemRecipeOrder) object;
                    totalPrice += item.getNum() * (item.getIs_promote() == 1 && item.getPromote_price() != 0 ? item.getPromote_price() : item.getPrice());
                }
            }
            price = totalPrice / 100.0;
            return price;
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the row's entry object, so they depend on that object's hashCode.
            return getItemData(position).hashCode();
        }

        @Override
        public int getItemCount() {
            // Three extra rows surround the entries, e.g. three entries give six rows.
            return data.size() + 1 + 1 + 1;//header+footer+total
        }

        @Override
        public int getItemViewType(int position) {
            // For n entries: 0 is the header, n+1 the total, anything above n+1 the footer, and
            // 1..n the entries. E.g. with n = 3, row 4 is the total and row 5 the footer.
            return position == 0 ? ITEM_VIEW_TYPE_HEADER : position == data.size() + 1 ?
                    ITEM_VIEW_TYPE_TOTAL : (position > data.size() + 1 ? ITEM_VIEW_TYPE_FOOTER : ITEM_VIEW_TYPE_ITEM);
        }

        /**
         * Builds the request body for pay(): one OrderItem per entry, in list order, with the
         * current quantities. It reads the picked address's phone, so an address must be stored
         * before it is called.
         */
        public Map<String, Object> getOrderParam() {
            ItemUser user = UserManager.getInstance().getCurrentUser();
            long uid = UserManager.getInstance().getUid();
            List<OrderItem> list = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                OrderItem orderItem = new OrderItem();
                Object object = data.get(i);
                // Shop and recipe entries both fill gid; activities fill acid. A null or unknown
                // entry still adds an OrderItem with every field at 0.
                if (object != null && object instanceof ItemShop) {
                    orderItem.gid = ((ItemShop) object).getGid();
                    orderItem.num = ((ItemShop) object).getNum();
                } else if (object != null && object instanceof ItemAcitivity) {
                    orderItem.acid = ((ItemAcitivity) object).acid;
                    orderItem.num = ((ItemAcitivity) object).num;
                } else if (object != null && object instanceof ItemRecipeOrder) {
                    orderItem.gid = ((ItemRecipeOrder) object).getGid();
                    orderItem.num = ((ItemRecipeOrder) object).getNum();
                }
                list.add(orderItem);
            }
            String addr = (itemAddress != null) ? itemAddress.getDetails() : "";
            Map<String, Object> params = new HashMap<>();
            params.put("uid", uid);
            params.put("address", addr);
            params.put("phone", itemAddress.getTel());
            // The type is always "0", and the name sent is the current user's nickname rather than
            // the address's receiver name.
            params.put("type", "0");
            params.put("name", user.nickname);
            params.put("items", list);
            return params;
        }

        /**
         * The address picked by the user; it stays null until the picker returns and decides
         * whether hasItemAddress allows payment.
         */
        ItemAddress itemAddress;

        public void notifyItemAddress(ItemAddress item) {
            // Rebinding every row redraws the header with the new address.
            itemAddress = item;
            notifyDataSetChanged();
        }

        public boolean hasItemAddress() {
            return itemAddress != null;
        }
    }

    /**
     * Posts the order parameters to the order endpoint. On a reply whose dat is nonblank, it
     * starts payment with that string; otherwise, or if the request fails, it shows an error
     * toast.
     */
    private void pay() {
        Map<String, Object> params = mAdapter.getOrderParam();
        BaseCallback<ApiGetOrder> callback = new BaseCallback<ApiGetOrder>() {
            @Override
            public Class getResultClass() {
                return ApiGetOrder.class;
            }

            @Override
            public void onFail() {
                ToastManager.show(getActivity(), "获取订单失败!");
            }

            @Override
            public void onSuccess(final ApiGetOrder result) {
                if (result != null && !TextUtils.isEmpty(result.dat)) {
                    // payV2 waits until the payment flow ends, so it runs on a new thread instead
                    // of the main thread.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(getActivity());
                            Map<String, String> result2 = alipay.payV2(result.dat, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result2;
                            // The result map goes back through mHandler so the toast is shown on
                            // the thread that owns the handler.
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    ToastManager.show(getActivity(), "生成订单异常!");
                }
            }
        };
        VolleyHelper.getInstance(getActivity()).add(BaseRequest.buildPost("http://203.0.113.10:3005/api/pay/get_order", params, callback));
    }


    /**
     * One line of the order request: shop and recipe lines set gid, activity lines set acid, and
     * the unused id stays 0.
     */
    private class OrderItem {
        public int gid;
        public long acid;
        public int num;
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment, and receives the payment results sent by the pay thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The map from payV2 is wrapped so its status can be read; only resultStatus
                    // decides which toast appears.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastManager.show(getActivity(), "支付成功");
                    } else {
                        ToastManager.show(getActivity(), "支付失败");
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    // Handles authorization results; the toast shows the auth code in both
                    // outcomes.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        ToastManager.show(getActivity(), "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()));

                    } else {
                        // 其他状态值则为授权失败
                        ToastManager.show(getActivity(), "授权失败" + String.format("authCode:%s", authResult.getAuthCode()));

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
