/*
 * Lets the user write a text, attach photos and publish it as a post or as a work. onCreate reads
 * the type and optional recipe, initViews builds the text field and the photo grid, picked photos
 * arrive in onPhotoPicked and redraw the grid through updatePhotos, and the title-bar button calls
 * publish. publish checks the input and sends everything as one multipart upload. mPhotoPaths is
 * the one list that the grid, the picker and the upload all read.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.core.utils.ToastManager;
import com.core.view.AddPhotoLayout;
import com.squareup.okhttp.Request;
import com.valrazo.R;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.model.ItemRecipe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp.zhy.http.okhttp.callback.ResultCallback;
import okhttp.zhy.http.okhttp.request.OkHttpRequest;

/**
 * Publishes a post ("key_type" 1: text and up to nine photos, forwarding "key_recipe" when given)
 * or a work for "key_recipe" ("key_type" 2: one photo and a text). Closes once the upload
 * succeeds.
 */
public class AddPostWorkFragment extends BaseValrazoFragment {

    /**
     * Only the value 2 is tested, for the title, the photo rule and the URL; any other value
     * behaves as a post.
     */
    private int mType;
    /**
     * Null when no recipe was passed; then the recipe label stays hidden and no reid is sent.
     */
    private ItemRecipe mItemRecipe;
    private EditText mContentView;
    private AddPhotoLayout mPhotoLayout;
    /**
     * Local paths of the picked photos; a work keeps only the last one.
     */
    private List<String> mPhotoPaths = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getInt gives 0 when the key is absent, which counts as a post.
        mType = args.getInt("key_type");
        mItemRecipe = (ItemRecipe) args.getSerializable("key_recipe");
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        View ret = inflater.inflate(R.layout.add_post_work, null);
        mContentView = (EditText) ret.findViewById(R.id.et_content);
        TextView recipeView = (TextView) ret.findViewById(R.id.tv_recipe);
        // The label is shown only with a recipe; otherwise the layout's own visibility stays.
        if (mItemRecipe != null) {
            recipeView.setVisibility(View.VISIBLE);
            recipeView.setText(mItemRecipe.title);
        }
        mPhotoLayout = (AddPhotoLayout) ret.findViewById(R.id.add_photo);
        mPhotoLayout.setOnItemClickedListener(new AddPhotoLayout.OnItemClickedListener() {
            @Override
            public void onItemClicked(int index) {
                // Only the trailing add cell, whose index is the photo count, picks a photo.
                if (index == mPhotoPaths.size()) {
                    showPickPhoto();
                }
            }
        });
        // Draws the grid from mPhotoPaths at once, so a re-created view shows the photos already
        // picked.
        updatePhotos();
        return ret;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(mType == 2 ? "上传作品" : "发布食缘");
        showRightButton("发布", R.drawable.bar_btn_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    @Override
    protected void onPhotoPicked(String photoPath) {
        if (mType == 2) {
            mPhotoPaths.clear();
        }
        mPhotoPaths.add(photoPath);
        updatePhotos();
    }

    private void updatePhotos() {
        List<String> urls = new ArrayList<>();
        for (String path : mPhotoPaths) {
            urls.add("file://" + path);
        }
        mPhotoLayout.updatePhotos(urls);
    }

    /**
     * Sends the text, the recipe id and the photos (file parts "pic") as a multipart POST,
     * like UserManager.uploadProfile.
     */
    private void publish() {
        // Surrounding spaces are trimmed, so a text of only spaces counts as empty.
        String content = mContentView.getText().toString().trim();
        // A work needs a photo even when it has text.
        if (mType == 2 && mPhotoPaths.isEmpty()) {
            ToastManager.show(getActivity(), "请添加作品图片");
            return;
        }
        // A post may be text only or photos only, but not neither.
        if (TextUtils.isEmpty(content) && mPhotoPaths.isEmpty()) {
            ToastManager.show(getActivity(), "请输入内容或添加图片");
            return;
        }
        Map<String, String> param = new HashMap<>();
        // The user id and token from UserManager identify the author to the server.
        param.put("uid", String.valueOf(UserManager.getInstance().getUid()));
        param.put("_token", UserManager.getInstance().getToken());
        param.put("content", content);
        if (mItemRecipe != null) {
            // reid is sent only with a recipe; without one the field is left out.
            param.put("reid", String.valueOf(mItemRecipe.reid));
        }
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        // Works and posts go to different endpoints on the same host as ApiUrls.HOST.
        builder.url(mType == 2 ? "http://203.0.113.1:3005/api/works/add" : "http://203.0.113.1:3005/api/friend/add")
                .params(param).headers(null).tag(this);
        if (!mPhotoPaths.isEmpty()) {
            // A generic array cannot be created directly, so a raw Pair array is made; every photo
            // uses the part name pic, e.g. three photos send three pic parts.
            Pair<String, File>[] files = new Pair[mPhotoPaths.size()];
            for (int i = 0; i < files.length; i++) {
                files[i] = new Pair<String, File>("pic", new File(mPhotoPaths.get(i)));
            }
            builder.files(files);
        }
        // The loading dialog is shown before the upload starts, and each callback branch hides it
        // again.
        showLoading(true);
        builder.upload(new ResultCallback<ApiBase>() {
            @Override
            public void onError(Request request, Exception e) {
                showLoading(false);
                ToastManager.show(getActivity(), "发布失败!");
            }

            @Override
            public void onResponse(ApiBase result) {
                showLoading(false);
                // Only code 0 counts as success; a null result or any other code shows the same
                // failure toast as a network error.
                if (result != null && result.code == 0) {
                    // Success closes the whole host activity, returning to the screen that opened
                    // this page.
                    getActivity().finish();
                } else {
                    ToastManager.show(getActivity(), "发布失败!");
                }
            }
        });
    }
}
