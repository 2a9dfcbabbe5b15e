/*
 * Shows the same two-level tag browser as the food search, but keeps only tags with tid below 33.
 * Instead of opening a list, it returns the tapped child tag to its caller. launchForResult starts
 * it from a fragment, so the result goes to that fragment. The tid comes back under KEY_TID with
 * RESULT_OK. Leaving through the back button finishes without setting a result.
 */
package com.valrazo.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.core.BaseActivity;
import com.core.net.VolleyHelper;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.model.ApiTagList;
import com.valrazo.android.model.ItemTag;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchRecipeListActivity extends BaseActivity  {
    private ListView listViewFirst;
    private ListView listViewSecond;

    /**
     * Extra key under which the chosen child tid is returned.
     */
    public static final String KEY_TID = "key_tid";
    public static final int REQUEST_CODE = 1001;

    ApiTagList mData;

    private SearchAreaFirstAdapter firstAdapter;
    private SearchAreaSecondAdapter secondAdapter;
    //第一个ListView展示的内容
    private List<ItemTag> firstList;
    /**
     * Maps a first-level tid to its child tags, filled by the request callback in response order.
     */
    private Map<Integer, List<ItemTag>> secondMap;
    /**
     * Starting through the fragment sends the result to that fragment. getActivity() needs the
     * fragment to be attached.
     */
    public static void launchForResult(Fragment fragment, int request) {
        Intent i = new Intent();
        i.setClass(fragment.getActivity(), SearchRecipeListActivity.class);
        fragment.startActivityForResult(i, request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        initView();
        initData();
        initFirstListView();
    }

    private void initData() {
        // Created before the request is sent because the callback and the click handlers read
        // them.
        firstList = new ArrayList<>();
        secondMap = new HashMap<>();
        VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(
                new BaseRequest("http://203.0.113.10:3005/api/tags/all", null, new BaseCallback<ApiTagList>() {

                    @Override
                    public void onSuccess(ApiTagList result) {
                        mData = result;
                        List<ItemTag> allTags = mData.getData();
                        for (int i = 0; i < allTags.size(); i++) {
                            ItemTag item = allTags.get(i);
                            int pId = item.getPid();
                            // The tid below 33 test is the exact complement of the food screen's
                            // test, so a tag appears on only one of the two screens. Tags with a
                            // negative pid are skipped.
                            if (pId == 0 && item.getTid()<33) { //第一个List
                                firstList.add(item);
                            } else if (pId > 0 && item.getTid()<33) { //第二个List
                                // The first child of a pid creates that pid's list, and later
                                // children are appended to it.
                                if (secondMap.containsKey(pId)) {
                                    List<ItemTag> list = secondMap.get(pId);
                                    list.add(item);
                                } else {
                                    List<ItemTag> list = new ArrayList<>();
                                    list.add(item);
                                    secondMap.put(pId, list);
                                }
                            }
                        }
                        firstAdapter.setmDatas(firstList);
                        firstAdapter.notifyDataSetChanged();
                        // The selection is still 0 on first load, so the children of the first
                        // entry are shown. With no first-level tag both lists stay empty.
                        if (!firstList.isEmpty()) {
                            int selectPid = firstAdapter.getSelectPid();
                            secondAdapter.notifyDataChanged(secondMap.get(selectPid));
                        }
                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public Class getResultClass() {
                        return ApiTagList.class;
                    }
                })

        );

    }

    private void initView() {
        listViewFirst = (ListView) findViewById(R.id.listViewFirst);
        listViewSecond = (ListView) findViewById(R.id.listViewSecond);

        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initFirstListView() {
        firstAdapter = new SearchAreaFirstAdapter(this);
        listViewFirst.setAdapter(firstAdapter);
        listViewFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets the highlight and redraws before reading the tid, so getSelectPid sees the
                // new position.
                firstAdapter.setSelectPosition(position);firstAdapter.notifyDataSetChanged();
                int selectPid = firstAdapter.getSelectPid();
                // A first-level tag with no children gives null here, which clears the right list.
                secondAdapter.notifyDataChanged(secondMap.get(selectPid));
            }
        });

        secondAdapter = new SearchAreaSecondAdapter(this);
        listViewSecond.setAdapter(secondAdapter);
        listViewSecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemTag tag= (ItemTag) secondAdapter.getItem(position);

                Intent i = new Intent();
                // The caller reads the tid from the KEY_TID extra. The screen finishes right after
                // setting the result so the tap returns at once.
                i.putExtra(KEY_TID, tag.getTid());
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

}
