/*
 * Shows one post passed in the arguments, with the post rendered at the top and a preview of its
 * comments fetched from the server below. onCreate reads the post before initViews builds the
 * layout. initViews inserts the post view, sets the comment count text and requests the comments.
 * Tapping the all-comments view opens the full comment list for this post's frid, and the title is
 * set once the view exists.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.valrazo.R;
import com.valrazo.android.fragment.viewholder.PostViewHolder;
import com.valrazo.android.model.ApiCommentList;
import com.valrazo.android.model.ItemPost;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;
import com.valrazo.android.view.TopCommentsView;

import java.util.HashMap;
import java.util.Map;

public class PostDetailFragment extends BaseValrazoFragment {

    public static final String KEY_UID = "key_uid";
    public static final String ARG_KEY_POST = "key_post";
    private ItemPost mItemPost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The post must be stored under ARG_KEY_POST, because the view-building methods and the
        // click handler dereference mItemPost without a null check.
        mItemPost = (ItemPost) getArguments().getSerializable(ARG_KEY_POST);
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        View ret = inflater.inflate(R.layout.post_detial, null);
        addPostView(ret);
        updateTopComments(ret);
        ret.findViewById(R.id.all_com).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Marks the comment list as belonging to a post, with the post's frid as its id.
                bundle.putInt("comment_type", CommentListFragment.TYPE_POST);
                bundle.putLong("type_id", mItemPost.frid);
                FragmentContainerActivity.startFragment(PostDetailFragment.this,
                        CommentListFragment.class.getName(), bundle);
            }
        });
        return ret;
    }

    private void addPostView(View root) {
        LinearLayout topContainer = (LinearLayout) root.findViewById(R.id.top_container);
        PostViewHolder postViewHolder = new PostViewHolder();
        // Inserts the post view at index 0 so it sits above the layout's other children. The view
        // is created for the post's id_type.
        topContainer.addView(postViewHolder.createView(getActivity(), mItemPost.id_type), 0);
        postViewHolder.updateView(null, mItemPost, 0, 0);
        // The holder's own comment count is hidden because com_count_extra shows the count below
        // it.
        postViewHolder.hideCommentCount();
    }

    private void updateTopComments(View root) {
        TextView comCountExtra = (TextView) root.findViewById(R.id.com_count_extra);
        // Fills the f_com_count string with com_count immediately, before the comments arrive.
        comCountExtra.setText(getContext().getString(R.string.f_com_count, mItemPost.com_count));
        final TopCommentsView commentsView = (TopCommentsView) root.findViewById(R.id.top_comments);
        Map<String, Object> params = new HashMap<String, Object>();
        // The frid is sent as a string.
        params.put("frid", "" + mItemPost.frid);
        BaseRequest request = new BaseRequest("http://203.0.113.1:3005/api/friend/com", params, new BaseCallback<ApiCommentList>() {

            @Override
            public void onSuccess(ApiCommentList result) {
                // Passes the fetched comments straight to the view. On failure, nothing is done
                // and the preview keeps whatever it showed.
                commentsView.setData(result.getData());
            }

            @Override
            public void onFail() {

            }

            @Override
            public Class getResultClass() {
                return ApiCommentList.class;
            }
        });
        sendRequest(request);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title text means "friends".
        setTitle("朋友");
    }
}
