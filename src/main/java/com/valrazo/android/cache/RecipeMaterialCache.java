/*
 * Turns a recipe ingredient row's numeric ids into display text by looking them up in two
 * in-memory maps. The maps are filled from complete id lists fetched from the server. Creating the
 * single instance starts both fetches. Any lookup that misses returns "未知" and queues a new full
 * fetch, so the same call can succeed once a response has filled the map. Response callbacks write
 * the maps while callers read them, which is why they are concurrent maps.
 */
package com.valrazo.android.cache;

import com.core.net.VolleyHelper;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.model.ApiMaterialList;
import com.valrazo.android.model.ApiMeasureList;
import com.valrazo.android.model.ItemMaterial;
import com.valrazo.android.model.ItemMeasure;
import com.valrazo.android.model.ItemRecipeMaterial;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecipeMaterialCache {

    private static RecipeMaterialCache sInstance;

    /**
     * Ingredient id (inid) to title, filled only by getMaterialRequest responses.
     */
    private Map<Integer, String> mMaterialMap = new ConcurrentHashMap<>();
    /**
     * Measure id (meid) to unit text (metrics), filled only by getMeasureRequest responses.
     */
    private Map<Integer, String> mMeasureMap = new ConcurrentHashMap<>();

    public static RecipeMaterialCache getInstance() {
        if (sInstance == null) {
            synchronized (RecipeMaterialCache.class) {
                if (sInstance == null) {
                    sInstance = new RecipeMaterialCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * The first getInstance call therefore always starts two network requests, and lookups made
     * before they finish fall back to "未知".
     */
    private RecipeMaterialCache() {
        VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(getMaterialRequest());
        VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(getMeasureRequest());
    }

    /**
     * Returns a two-element array: index 0 is the ingredient name and index 1 is the amount text.
     * Each part falls back to "未知" on its own.
     */
    public String[] getMaterialText(ItemRecipeMaterial material){
        String[] ret = new String[2];
        if (mMaterialMap.containsKey(material.inid)) {
            ret[0] = mMaterialMap.get(material.inid);
        }else {
            ret[0] = "未知";
            // Each miss queues another full-list request, so several unknown ids looked up before
            // a response arrives queue the same fetch several times.
            VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(getMaterialRequest());
        }
        if (!mMeasureMap.containsKey(material.meid)) {
            ret[1] = "未知";
            VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(getMeasureRequest());
        } else {
            // A num of 0 shows the unit alone. Otherwise num is joined to the unit as a string, so
            // a num of 2 with unit "g" gives "2g".
            if(material.num == 0)
                ret[1] = mMeasureMap.get(material.meid);
            else
                ret[1] = material.num + mMeasureMap.get(material.meid);
        }
        return ret;
    }

    private BaseRequest getMaterialRequest() {
        return new BaseRequest("http://203.0.113.125:3005/api/material/all", null, new BaseCallback<ApiMaterialList>() {
            @Override
            public void onSuccess(ApiMaterialList result) {
                // Put overwrites existing keys, so a repeated fetch refreshes titles instead of
                // adding duplicates.
                for (ItemMaterial material : result.getData()) {
                    mMaterialMap.put(material.inid, material.title);
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public Class getResultClass() {
                return ApiMaterialList.class;
            }
        });
    }

    private BaseRequest getMeasureRequest() {
        return new BaseRequest("http://203.0.113.125:3005/api/recipe/measure", null, new BaseCallback<ApiMeasureList>() {
            @Override
            public void onSuccess(ApiMeasureList result) {
                // Same merge rule as for materials, keyed by meid.
                for (ItemMeasure measure : result.getData()) {
                    mMeasureMap.put(measure.meid, measure.metrics);
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public Class getResultClass() {
                return ApiMeasureList.class;
            }
        });
    }
}
