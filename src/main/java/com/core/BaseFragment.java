/*
 * Wraps each subclass's content in a shared layout with an action bar holding a back button, a
 * title, a right-hand button and a slot for extra icons. The content goes either below the bar or
 * underneath it, depending on belowActionBar(). Subclasses supply their view through initViews and
 * react through the viewCreated, handleBack and onPhotoPicked hooks. Requests sent through
 * sendRequest get this fragment's hashCode string as a tag unless they already have one, so
 * onDestroy can cancel them by that tag. showPickPhoto starts a gallery or camera pick and keeps
 * the camera's output path in cameraPhotoPath, which the saved instance state carries so that
 * onActivityResult can still report it after recreation.
 */
package com.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.core.net.VolleyHelper;
import com.core.utils.LogUtil;
import com.core.utils.PhotoUtils;
import com.core.utils.Utils;
import com.core.view.CustomDialog;
import com.core.view.CustomProgressDialog;
import com.valrazo.R;

public abstract class BaseFragment extends Fragment {
    private View mActionBar;
    private ImageButton mBackView;
    protected Button mRightButton;
    protected LinearLayout mRightContainer;
    protected TextView mTitleView;
    private CustomProgressDialog mProgressDialog;

    /**
     * Request codes passed to PhotoUtils.pickPhoto and matched in onActivityResult to tell a
     * gallery result from a camera result.
     */
    protected static final int SELECT_PHOTO = 32912;
    protected static final int SELECT_CAMERA = 32913;
    
    //Camera拍照生成的照片路径
    private String cameraPhotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(getClass().getSimpleName(), "onCreate, " + hashCode());
        // Restores the camera output path written in onSaveInstanceState. Without it, a fragment
        // recreated while the camera app was in front would lose the path, and its SELECT_CAMERA
        // result would be dropped.
        if (savedInstanceState != null && savedInstanceState.containsKey("cameraPhotoPath")){
            cameraPhotoPath = savedInstanceState.getString("cameraPhotoPath");
            LogUtil.d(getClass().getSimpleName(), "onCreate, cameraPhotoPath=" + cameraPhotoPath);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.d(getClass().getSimpleName(), "onSaveInstanceState, ");
        super.onSaveInstanceState(outState);
        if (outState != null){
            // The key must match the one read in onCreate. A null path is stored as well and reads
            // back as null.
            outState.putString("cameraPhotoPath", cameraPhotoPath);
        }
    }
    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        LogUtil.d(getClass().getSimpleName(), "onViewStateRestored, ");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        LogUtil.d(getClass().getSimpleName(), "onDestroy, " + hashCode());
        // Cancels every queued request tagged with this fragment's hashCode string, the tag
        // sendRequest gives by default. Requests that were tagged before sendRequest keep their
        // own tag and are not cancelled here.
        VolleyHelper.getInstance(getContext()).cancelAll("" + hashCode());
        // mBackView is only set once onCreateView has run, so the input method is hidden only when
        // a view was built.
        if (mBackView != null)
            Utils.hideInputMethod(getActivity(), mBackView);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base layout carries the action bar. The subclass content from initViews is added
        // into this RelativeLayout further down.
        RelativeLayout ret = (RelativeLayout) inflater.inflate(R.layout.fragment_base, container, false);
        mActionBar = ret.findViewById(R.id.action_bar);
        mBackView = (ImageButton) ret.findViewById(R.id.action_back);
        mTitleView = (TextView) ret.findViewById(R.id.action_title);
        mRightButton = (Button) ret.findViewById(R.id.right_btn);
        mRightContainer = (LinearLayout) ret.findViewById(R.id.right_extra);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        View content = initViews(inflater);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Content either sits under the bar, or goes in at index 0 so the bar is drawn over it. In
        // the overlay case the bar and title are made transparent, the title text is white, and
        // the divider is INVISIBLE so it keeps its space.
        if (belowActionBar()) {
            params.addRule(RelativeLayout.BELOW, R.id.action_bar);
            ret.addView(content, params);
        } else {
            mTitleView.setTextColor(Color.WHITE);
            mTitleView.setBackgroundColor(Color.TRANSPARENT);
            ret.findViewById(R.id.action_bar).setBackgroundColor(Color.TRANSPARENT);
            ret.addView(content, 0, params);
            ret.findViewById(R.id.action_bar_divider).setVisibility(View.INVISIBLE);
        }
        return ret;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        viewCreated(view, savedInstanceState);
    }

    protected void viewCreated(View view, @Nullable Bundle savedInstanceState) {
    }


    protected <T> void sendRequest(Request<T> request) {
        // Only untagged requests get the default tag. For example, a hashCode of 12345 gives the
        // tag "12345", which onDestroy later cancels.
        if (request.getTag() == null) {
            request.setTag("" + hashCode());
        }
        VolleyHelper.getInstance(getContext()).add(request);
    }

    /**
     * Override to return true when the fragment handles a back press itself; the base always
     * returns false.
     */
    public boolean handleBack() {
        return false;
    }

    /**
     * Read once in onCreateView: true puts content below the action bar, false lays it under the
     * bar as an overlay.
     */
    protected boolean belowActionBar() {
        return true;
    }

    /**
     * The default content is a TextView showing the concrete class's simple name. Subclasses
     * override this to supply their own view.
     */
    protected View initViews(LayoutInflater inflater) {
        TextView tv = new TextView(getActivity());
        tv.setText(getClass().getSimpleName());
        return tv;
    }

    protected void showActionBarAndStatusBar() {
        if (mActionBar != null)
            mActionBar.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        // Clearing FLAG_FULLSCREEN brings the status bar back. The attributes must be set on the
        // window again for the change to apply.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setAttributes(attrs);
    }

    protected void hideActionBarAndStatusBar() {
        if (mActionBar != null)
            mActionBar.setVisibility(View.GONE);
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        // FLAG_FULLSCREEN applies to the whole activity window, so the status bar stays hidden for
        // other fragments in it until showActionBarAndStatusBar clears it.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setAttributes(attrs);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(getClass().getSimpleName(), "onActivityResult, cameraPhotoPath=" + hashCode() + "|" + cameraPhotoPath);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == getActivity().RESULT_OK) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        // A file: URI already holds a path, so it is passed on directly without a
                        // content resolver query.
                        if ("file".equals(selectedImage.getScheme())) {
                            onPhotoPicked(selectedImage.getPath());
                            break;
                        }
                        // For other URIs, such as content: ones, the media store DATA column is
                        // queried for a file path. A null or empty cursor means onPhotoPicked is
                        // not called.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        if (selectedImage != null
                                && filePathColumn != null) {
                            Cursor cursor = getActivity().getContentResolver()
                                    .query(selectedImage, filePathColumn, null,
                                            null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor
                                            .getColumnIndex(filePathColumn[0]);
                                    String picturePath = cursor.getString(columnIndex);
                                    onPhotoPicked(picturePath);
                                }
                                // The cursor is closed whether or not a row was found.
                                cursor.close();
                            }

                        }
                    }
                }
                break;
            case SELECT_CAMERA:
                if (resultCode == getActivity().RESULT_OK) {
                    // This is the path returned by PhotoUtils.pickPhoto in showPickPhoto. It
                    // survives recreation through the saved instance state.
                    if (null != cameraPhotoPath) {
                        onPhotoPicked(cameraPhotoPath);
                    }
                }
                break;
        }
    }

    /**
     * Needs onCreateView to have run, since mBackView is null before then.
     */
    protected void showBack(boolean show) {
        if (show)
            mBackView.setVisibility(View.VISIBLE);
        else
            mBackView.setVisibility(View.GONE);
    }

    /**
     * Each call appends another icon to the right container, so two calls add two buttons. Padding
     * is 15dp horizontally and 10dp vertically, converted to pixels.
     */
    protected void addExtraButton(int imgResId, View.OnClickListener listener) {
        Context c = getContext();
        ImageView iv = new ImageView(c);
        iv.setScaleType(ImageView.ScaleType.CENTER);
        iv.setPadding(Utils.dip2px(c, 15), Utils.dip2px(c, 10),
                Utils.dip2px(c, 15), Utils.dip2px(c, 10));
        iv.setImageResource(imgResId);
        iv.setOnClickListener(listener);
        mRightContainer.addView(iv);
        mRightContainer.setVisibility(View.VISIBLE);
    }

    /**
     * There is a single right button, so each call replaces its text, background and listener.
     */
    protected void showRightButton(int textResId, int bgResId, View.OnClickListener listener) {
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText(textResId);
        mRightButton.setBackgroundResource(bgResId);
        mRightButton.setOnClickListener(listener);
    }

    protected void showRightButton(String text, int bgResId, View.OnClickListener listener) {
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText(text);
        mRightButton.setBackgroundResource(bgResId);
        mRightButton.setOnClickListener(listener);
    }

    protected void setTitle(String title) {
        mTitleView.setText(title);
    }

    protected void setTitleColor(@ColorInt int color) {
        mTitleView.setTextColor(color);
    }

    protected void setTitle(int title) {
        mTitleView.setText(title);
    }

    /**
     * Called with a file path after a gallery or camera result; the base does nothing.
     */
    protected void onPhotoPicked(String photoPath) {
    }

    //显示加载的圈圈
    protected void showLoading(boolean show) {
        LogUtil.d("showLoading:" + show);
        Context context = getActivity();
        if (context != null) {
            // The dialog is built once and reused while shown. Hiding it dismisses it and drops
            // the reference, so the next show builds a new one. With no attached activity, nothing
            // happens.
            if (show) {
                if (mProgressDialog == null) {
                    mProgressDialog = new CustomProgressDialog(context);
                }
                mProgressDialog.show();
            } else {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        }
    }
    
    //选取图片的时候弹出Dialog
    protected void showPickPhoto() {
         CustomDialog dialog = new CustomDialog(getActivity());
         dialog.setItems(getResources().getTextArray(R.array.photo_source), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                // Item 0 of photo_source opens the gallery. Any other item opens the camera, and
                // the path it returns is kept for onActivityResult.
                if (which == 0) {
                    PhotoUtils.pickPhoto(  BaseFragment.this, PhotoUtils.GALLERY, SELECT_PHOTO );
                } else {
                    cameraPhotoPath = PhotoUtils.pickPhoto(  BaseFragment.this, PhotoUtils.CAMERA, SELECT_CAMERA );
                }
            }
        });
        dialog.show();
    }
}
