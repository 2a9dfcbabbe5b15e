/*
 * Shows a two-level tag browser for food search. One request fetches all tags and keeps those with
 * tid 33 or more. Tags with pid 0 become the left list, and the rest are grouped by pid into
 * secondMap for the right list. Tapping a left tag highlights it and loads its children. Tapping a
 * child, or the search text, opens GoodsListFragment with either the tid or the typed words.
 * initData sends the request before initFirstListView creates the adapters that its success
 * callback writes to.
 */
package com.valrazo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.core.BaseActivity;
import com.core.FragmentContainerActivity;
import com.core.net.VolleyHelper;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.fragment.GoodsListFragment;
import com.valrazo.android.model.ApiTagList;
import com.valrazo.android.model.ItemTag;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFoodListActivity extends BaseActivity {
    private ListView listViewFirst;
    private ListView listViewSecond;
    private TextView tvSearch;
    private EditText etSearch;

    /**
     * Last response from the tag request, set in onSuccess.
     */
    ApiTagList mData;

    private SearchAreaFirstAdapter firstAdapter;
    private SearchAreaSecondAdapter secondAdapter;
    //第一个ListView展示的内容
    private List<ItemTag> firstList;
    /**
     * Maps a first-level tid to its children, in the order the response listed them; built by the
     * request callback.
     */
    private Map<Integer, List<ItemTag>> secondMap;
    /**
     * Starts the screen with no extras.
     */
    public static void launch(Context context) {
        Intent i = new Intent();
        i.setClass(context, SearchFoodListActivity.class);
        context.startActivity(i);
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
        // Both collections are created before the request is sent because the click handlers and
        // the callback read them.
        firstList = new ArrayList<>();
        secondMap = new HashMap<>();
        VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(
                new BaseRequest("http://203.0.113.10:3005/api/tags/all", null, new BaseCallback<ApiTagList>() {

                    @Override
                    public void onSuccess(ApiTagList result) {
                        mData = result;
                        List<ItemTag> allTags = mData.getData();
                        // Sorting rule: pid 0 goes to firstList, and a positive pid goes to that
                        // parent's list; tags with tid below 33 or a negative pid are dropped. For
                        // example, {tid 40, pid 0}, {tid 41, pid 40}, {tid 42, pid 40} give
                        // firstList [40] and secondMap {40: [41, 42]}.
                        for (int i = 0; i < allTags.size(); i++) {
                            ItemTag item = allTags.get(i);
                            int pId = item.getPid();
                            if (pId == 0 && item.getTid()>=33) { //第一个List
                                firstList.add(item);
                            } else if (pId > 0 && item.getTid()>=33)  { //第二个List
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
                        // first-level tag are shown. With no first-level tag both lists stay empty.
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
        tvSearch = (TextView) findViewById(R.id.tv_search);
        etSearch= (EditText) findViewById(R.id.et_search);

        // The trimmed search text is sent both as the title and as the search content; no tid is
        // set, so the fragment gets words rather than a tag.
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_title", etSearch.getText().toString().trim());
                bundle.putString("key_search_content", etSearch.getText().toString().trim());
                FragmentContainerActivity.startFragment(SearchFoodListActivity.this, GoodsListFragment.class.getName(), bundle);
            }
        });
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
        // The order matters: set the highlight, redraw it, then read the tid and push that tag's
        // children. A tag with no children gives null from the map, which the second adapter turns
        // into an empty list.
        listViewFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                firstAdapter.setSelectPosition(position);
                firstAdapter.notifyDataSetChanged();
                int selectPid = firstAdapter.getSelectPid();
                secondAdapter.notifyDataChanged(secondMap.get(selectPid));
            }
        });

        secondAdapter = new SearchAreaSecondAdapter(this);
        listViewSecond.setAdapter(secondAdapter);
        // Opens the goods list for the tapped child tag, passing its tid as a long and its name as
        // the title.
        listViewSecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemTag tag= (ItemTag) secondAdapter.getItem(position);

                Bundle bundle = new Bundle();
                bundle.putLong("key_tid", tag.getTid());
                bundle.putString("key_title", tag.getTag());
                FragmentContainerActivity.startFragment(SearchFoodListActivity.this,GoodsListFragment.class.getName(),bundle);
            }
        });
    }

}
