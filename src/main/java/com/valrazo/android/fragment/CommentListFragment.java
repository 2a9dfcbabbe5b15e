/*
 * Shows the comment list for one recipe, post or show, with a bar at the bottom for writing a new
 * comment. onCreate reads the comment kind and the object id from the fragment arguments. getUrl,
 * getRefreshParam and getLoadMoreParam use these two values to pick the endpoint and the request
 * keys, and the comment editor gets them too. onViewCreated adds the bottom bar, and a sent
 * comment triggers refresh.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.list.BaseViewHolder;
import com.core.utils.Utils;
import com.valrazo.R;
import com.valrazo.android.fragment.viewholder.CommentViewHolder;
import com.valrazo.android.model.ApiCommentList;
import com.valrazo.android.model.ItemComment;
import com.valrazo.android.view.EditCommentView;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论列表
 */
public class CommentListFragment extends BaseListFragment<ItemComment> {

    /**
     * Comment kinds passed under ARG_KEY_COMMENT_TYPE; each one selects its own endpoint and id
     * key below.
     */
    public static final int TYPE_RECIPE = 1;
    public static final int TYPE_POST = 2;
    public static final int TYPE_SHOW = 3;

    public static final String ARG_KEY_COMMENT_TYPE = "comment_type";
    public static final String ARG_KEY_TYPE_ID = "type_id";

    private int mType; //评论的类型

    private long mTypeId; // 被评论对象的id

    /**
     * 评论
     */
    private EditCommentView mEditCommentView;
    private TextView mEditTrigger;

    /**
     * 读取评论类型和被评论对象的id
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, or this throws. A missing key yields 0, which
        // matches no kind, so getUrl would return "".
        mType = getArguments().getInt(ARG_KEY_COMMENT_TYPE);
        mTypeId = getArguments().getLong(ARG_KEY_TYPE_ID);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("评论");
        refreshIfNeed();
        inflateBottom();
        // Touching the list hides the editor. Returning false leaves the event to the list, so
        // scrolling still works.
        mListController.getmListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEditCommentView.hide();
                return false;
            }
        });
    }

    /**
     * 新建ViewHolder
     */
    @Override
    public BaseViewHolder newViewHolder() {

        return new CommentViewHolder();
    }

    /**
     * 获取数据地址
     */
    @Override
    public String getUrl() {
        String url = "";
        // Any mType other than the three constants leaves the URL empty.
        switch (mType) {
            case TYPE_RECIPE:
                url = "http://203.0.113.1:3005/api/recipe/com";
                break;
            case TYPE_POST:
                url = "http://203.0.113.1:3005/api/friend/com";
                break;
            case TYPE_SHOW:
                url = "http://203.0.113.1:3005/api/video/com";
                break;
        }

        return url;
    }

    @Override
    public Map<String, Object> getRefreshParam() {
        Map<String, Object> mapParams = new HashMap<>();
        switch (mType) {
            case TYPE_RECIPE:
                // The id is sent as a string; for example, mTypeId 42 with TYPE_RECIPE gives
                // {"reid": "42"}.
                mapParams.put("reid", "" + mTypeId);
                break;
            case TYPE_POST:
                mapParams.put("frid", "" + mTypeId);
                break;
            case TYPE_SHOW:
                mapParams.put("vid", "" + mTypeId);
                break;
        }

        return mapParams;
    }

    @Override
    public Map<String, Object> getLoadMoreParam() {
        Map<String, Object> mapParams = new HashMap<>();
        switch (mType) {
            case TYPE_RECIPE:
                mapParams.put("reid", "" + mTypeId);
                // The next page is keyed by the last loaded item's comment id for this kind
                // (creid, cfrid or cvid), read from the list controller.
                mapParams.put("creid", "" + mListController.getLastedItemData().creid);
                break;
            case TYPE_POST:
                mapParams.put("frid", "" + mTypeId);
                mapParams.put("cfrid", "" + mListController.getLastedItemData().cfrid);
                break;
            case TYPE_SHOW:
                mapParams.put("vid", "" + mTypeId);
                mapParams.put("cvid", "" + mListController.getLastedItemData().cvid);
                break;
        }

        // Added to every load-more request whatever the kind; refresh requests never carry it.
        mapParams.put("old", "1");
        return mapParams;
    }

    @Override
    public Class getResultClass() {
        // Responses are parsed into ApiCommentList.
        return ApiCommentList.class;
    }

    private void inflateBottom() {
        // The cast requires the list root to be a RelativeLayout, so that the bar can be pinned
        // with ALIGN_PARENT_BOTTOM.
        RelativeLayout root = (RelativeLayout) mListController.getRootView();
        View view = View.inflate(getActivity(), R.layout.comment_bottom, null);
        // The bar height is fixed at 120 dp, converted to pixels for the device's screen density.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(getContext(), 120));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(view,params);

        mEditTrigger = (TextView) view.findViewById(R.id.trigger_comment);
        // The editor gets the same kind and id as the list, so a sent comment goes to the object
        // being shown. Sending reloads the list, and typed text is copied into the trigger label.
        mEditCommentView = new EditCommentView(view.findViewById(R.id.edit_comment), mType, mTypeId, new EditCommentView.onCommentListener() {
            @Override
            public void onCommentSent() {
                refresh();
            }

            @Override
            public void onCommentChange(String comment) {
                mEditTrigger.setText(comment);
            }
        });

        // A click anywhere on the bar opens the editor.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditCommentView.show();
            }
        });
    }
}
