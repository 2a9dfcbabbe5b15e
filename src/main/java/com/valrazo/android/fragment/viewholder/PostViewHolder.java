/*
 * Binds a feed post to a post_item_layout row: author avatar and name, text, time, comment and
 * praise counts, an optional linked recipe block, and photos in a NinePhotoLayout. The recipe
 * block opens RecipeDetailFragment, a photo opens PhotoViewFragment at its index with the full URL
 * list, the content area opens PostDetailFragment, the praise count goes to PraiseManager, and the
 * avatar launches UserInfoActivity for the post's uid. Each handler is set again on every bind, so
 * a recycled row acts on the post it now shows. hideCommentCount undoes the content handler, so it
 * must run after updateView.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.activity.UserInfoActivity;
import com.valrazo.android.cache.PraiseManager;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.fragment.PhotoViewFragment;
import com.valrazo.android.fragment.PostDetailFragment;
import com.valrazo.android.fragment.RecipeDetailFragment;
import com.valrazo.android.model.ItemPost;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostViewHolder extends BaseViewHolder<ItemPost> {
    private ImageView mAvatarView;
    private TextView mNameView;
    private TextView mTimeView;
    private TextView mContentView;
    private TextView mCommentView;
    private View mRecipeContainer;
    private TextView mMenuText;
    private ImageView mMenuPhoto;
    private TextView mPriaseView;
    private NinePhotoLayout mPhotosView;

    @Override
    public View createView(Context c, int type) {
        View ret = View.inflate(c, R.layout.post_item_layout, null);
        mAvatarView = (ImageView) ret.findViewById(R.id.avatar);
        mNameView = (TextView) ret.findViewById(R.id.name);
        mContentView = (TextView) ret.findViewById(R.id.content);
        mTimeView = (TextView) ret.findViewById(R.id.time);
        mCommentView = (TextView) ret.findViewById(R.id.com_count);
        mPriaseView = (TextView) ret.findViewById(R.id.praise_count);

        mRecipeContainer = ret.findViewById(R.id.recipe_post);
        mMenuText = (TextView) ret.findViewById(R.id.menu_text);
        mMenuPhoto = (ImageView) ret.findViewById(R.id.menu_pic);
        mPhotosView = (NinePhotoLayout) ret.findViewById(R.id.nine_photo);
        return ret;
    }

    @Override
    public void updateView(BaseListController.MyAdapter adapter, final ItemPost data, int type, int position) {
        ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(data.pic), mAvatarView, ValrazoApplication.getInstance().getSmallAvatarOptions());
        mNameView.setText(data.nickname);
        mContentView.setText(data.title);
        mTimeView.setText(TimeUtils.getTimeString(data.add_time));
        // Counts are turned into text by concatenation, because setText with a bare int would be
        // read as a resource id.
        mCommentView.setText(""+data.com_count);
        mPriaseView.setText(""+data.agree_count);
        // id_type 2 shows the recipe block; 0 and any other value hide it.
        switch (data.id_type) {
            case 0:
                mRecipeContainer.setVisibility(View.GONE);
                break;
            case 2:
                mRecipeContainer.setVisibility(View.VISIBLE);
                // Type 2 needs a non-null recipe; "0" is the no-picture id, as in RecipeViewHolder.
                mMenuText.setText(data.recipe.title);
                ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(data.recipe.pics != null && data.recipe.pics.length > 0 ? data.recipe.pics[0] : "0"), mMenuPhoto, ValrazoApplication.getInstance().getMainOptions());
                ((View) mMenuText.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putSerializable("key_recipe", data.recipe);
                        FragmentContainerActivity.startFragment((Activity) mMenuText.getContext(), RecipeDetailFragment.class.getName(), args);
                    }

                });
                break;
            default:
                mRecipeContainer.setVisibility(View.GONE);
                break;

        }

        // Photo ids become full URLs. The same conversion is done again on click, so the viewer
        // gets the whole list plus the tapped index, for example index 2 of 4.
        mPhotosView.updatePhotos(getPhotoUrls(data.pics));
        mPhotosView.setOnPhotoClickListener(new NinePhotoLayout.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(ImageView view, int position, String photoUrl) {
                Bundle args = new Bundle();
                args.putSerializable("url_index", position);
                args.putSerializable("url_list", (Serializable) getPhotoUrls(data.pics));
                // Uses mMenuText's context to get the activity; every view in the row shares that
                // same context.
                FragmentContainerActivity.startFragment((Activity) mMenuText.getContext(), PhotoViewFragment.class.getName(), args);
            }
        });

        ((View) mContentView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable("key_post", data);
                FragmentContainerActivity.startFragment((Activity) mContentView.getContext(), PostDetailFragment.class.getName(), args);

            }

        });

        mPriaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PraiseManager.getInstance().praisePost(mPriaseView, data);
            }
        });

        mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfoActivity.launch(mAvatarView.getContext(), data.uid);
            }
        });
    }

    /**
     * Run after updateView: it hides the count while INVISIBLE keeps its space in the layout, and
     * it removes the tap that opens the post detail.
     */
    public void hideCommentCount() {
        mCommentView.setVisibility(View.INVISIBLE);
        ((View) mContentView.getParent()).setOnClickListener(null);
    }

    /**
     * Maps each id through ApiUrls.getFileUrl in order. The array must not be null, and an empty
     * array gives an empty list.
     */
    private List<String> getPhotoUrls(String[] photoIds) {
        ArrayList<String> ret = new ArrayList<>();
        for (String photoId : photoIds) {
            ret.add(ApiUrls.getFileUrl(photoId));
        }
        return ret;
    }
}
