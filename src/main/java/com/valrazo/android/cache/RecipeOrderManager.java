/*
 * Sends shopping-cart edits to the shop API through the shared Volley queue. addOrder posts a
 * single goods id with quantity 1. addOrders packs a list of recipe order rows into one batch
 * request, giving every row the same quantity. Results go straight to the caller's callback, and
 * no cart state is kept here.
 */
package com.valrazo.android.cache;

import com.core.net.VolleyHelper;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.model.ItemRecipeOrder;
import com.valrazo.android.model.ItemShop;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecipeOrderManager {
    private static RecipeOrderManager sInstance;

    /**
     * Same double-checked lazy singleton as the other managers in this package.
     */
    public static RecipeOrderManager getInstance() {
        if (sInstance == null) {
            synchronized (RecipeOrderManager.class) {
                if (sInstance == null) {
                    sInstance = new RecipeOrderManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Sends num 1 and cancel 0 for the item's gid, using BaseRequest.buildPost rather than the
     * plain constructor used by addOrders.
     */
    public void addOrder(ItemShop item, BaseCallback<ApiBase> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("num", 1);
        params.put("gid", item.getGid());
        params.put("cancel", 0);
        VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(BaseRequest.buildPost("http://203.0.113.125:3005/api/shop/edit", params, callback));
    }

    /**
     * Every row gets the same quantity. Example: count 3 with two rows produces two items, each
     * with num 3 and that row's gid and reid.
     */
    public void addOrders(int count, List<ItemRecipeOrder> list, BaseCallback<ApiBase> callback) {
        List<OrderItem> array = new ArrayList<>();

        // A null list is treated as empty, so the request is still sent, with an empty items list.
        if (list == null) {
            list = new ArrayList<>();
        }
        for (int i = 0; i < list.size(); i++) {
            ItemRecipeOrder order = list.get(i);
            OrderItem item = new OrderItem();
            item.gid = order.getGid();
            item.num = count;
            item.reid = order.getReid();
            array.add(item);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("items", array);

        VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(new BaseRequest("http://203.0.113.125:3005/api/shop/edits", params, callback));
    }

    /**
     * One entry of the items parameter, built from each ItemRecipeOrder plus the shared count.
     */
    private class OrderItem {
        int gid;
        /**
         * 购买数量
         */
        int num;
        /**
         * 菜谱id
         */
        int reid;
    }


}
