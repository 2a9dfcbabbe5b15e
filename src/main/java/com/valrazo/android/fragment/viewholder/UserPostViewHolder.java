/*
 * Binds a post row: time, nickname, text and a grid of photos. updateView turns each picture id
 * into a file URL and hands the list to NinePhotoLayout. It then sets two handlers. A photo tap
 * opens PhotoViewFragment with the full URL list and the tapped index, under the keys that
 * fragment reads. A tap elsewhere on the row opens PostDetailFragment with the post.
 */
package com.valrazo.android.fragment.viewholder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.core.list.BaseListController;
import com.core.list.BaseViewHolder;
import com.core.utils.TimeUtils;
import com.core.view.NinePhotoLayout;
import com.valrazo.R;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.fragment.PhotoViewFragment;
import com.valrazo.android.fragment.PostDetailFragment;
import com.valrazo.android.model.ItemPost;

import java.util.ArrayList;

/**
 * A post in a user's own list, drawn like ProfileActivity's rows: time, name, text and photos.
 * The row opens PostDetailFragment and a photo opens PhotoViewFragment.
 */
public class UserPostViewHolder extends BaseViewHolder<ItemPost> {
    private View mRootView;
    private TextView mTimeView;
    private TextView mNameView;
    private TextView mContentView;
    private NinePhotoLayout mPhotosView;

    @Override
    public View createView(Context c, int type) {
        mRootView = View.inflate(c, R.layout.profile_post_item_layout, null);
        mTimeView = (TextView) mRootView.findViewById(R.id.time);
        mNameView = (TextView) mRootView.findViewById(R.id.name);
        mContentView = (TextView) mRootView.findViewById(R.id.content);
        mPhotosView = (NinePhotoLayout) mRootView.findViewById(R.id.nine_photo);
        return mRootView;
    }

    @Override
    public void updateView(BaseListController.MyAdapter adapter, final ItemPost data, int type, int position) {
        // add_time is a string of seconds, passed unchanged to TimeUtils.getTimeString.
        mTimeView.setText(TimeUtils.getTimeString(data.add_time));
        mNameView.setText(data.nickname);
        mContentView.setText(data.title);
        // A new list is built on every bind and captured by the photo handler, so the viewer
        // always gets this post's URLs. ArrayList is Serializable, which putSerializable requires.
        final ArrayList<String> urls = new ArrayList<>();
        // data.pics must not be null here. An empty array gives an empty URL list, so no photos
        // are shown.
        for (String photoId : data.pics) {
            urls.add(ApiUrls.getFileUrl(photoId));
        }
        mPhotosView.updatePhotos(urls);
        mPhotosView.setOnPhotoClickListener(new NinePhotoLayout.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(ImageView view, int index, String photoUrl) {
                Bundle args = new Bundle();
                // index is autoboxed to Integer, which PhotoViewFragment casts back after
                // getSerializable. A tap on the first photo sends 0.
                args.putSerializable("url_index", index);
                args.putSerializable("url_list", urls);
                FragmentContainerActivity.startFragment((Activity) mRootView.getContext(), PhotoViewFragment.class.getName(), args);
            }
        });
        // Set on every bind, so a reused row opens the post it now shows.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable(PostDetailFragment.ARG_KEY_POST, data);
                FragmentContainerActivity.startFragment((Activity) mRootView.getContext(), PostDetailFragment.class.getName(), args);
            }
        });
    }
}
