/*
 * Shows a list of photo URLs in a full-screen black ViewPager that opens on a chosen page.
 * onCreate reads the URL list and the start index from the fragment arguments, and initViews
 * builds the pager around an adapter that reads the same mUrls field. onViewCreated then hides the
 * action bar and status bar. The adapter builds one ImageView per page when the pager asks for it,
 * loads the photo through the shared ImageLoader, and removes the view again when the pager drops
 * that page.
 */
package com.valrazo.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.android.ValrazoApplication;

import java.util.List;

/**
 * Full-screen pager over the photo URLs in "url_list", opened at "url_index" (0 when absent).
 * Tapping a photo closes the screen.
 */
public class PhotoViewFragment extends BaseValrazoFragment {

    /**
     * Set once in onCreate, then read by PhotoAdapter for both the page count and each page's URL.
     */
    private List<String> mUrls;
    private int mIndex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // UserPostViewHolder stores an ArrayList under this key, so the list comes back through
        // getSerializable rather than a list getter.
        mUrls = (List<String>) args.getSerializable("url_list");
        Integer index = (Integer) args.getSerializable("url_index");
        // An absent index unboxes to 0, so the pager opens on the first photo. A stored index of 3
        // opens the fourth photo.
        mIndex = index == null ? 0 : index;
    }

    @Override
    protected boolean belowActionBar() {
        return false;
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        ViewPager pager = new ViewPager(getActivity());
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PhotoAdapter());
        // Called after setAdapter, so the adapter's count is known when the pager moves to mIndex.
        pager.setCurrentItem(mIndex);
        return pager;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideActionBarAndStatusBar();
    }

    /**
     * One fitted ImageView per URL.
     */
    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new ImageView and none are reused, so destroyItem must remove every
            // one of them.
            ImageView photoView = new ImageView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(mUrls.get(position), photoView, ValrazoApplication.getInstance().getDisplayOptions());
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any tap on a photo finishes the hosting activity, which closes the whole
                    // screen and not only this fragment.
                    getActivity().finish();
                }
            });
            // MATCH_PARENT in both directions makes FIT_CENTER scale the whole image inside the
            // pager's bounds.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the ImageView that instantiateItem returned, so it can be removed directly
            // as a View.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, which matches instantiateItem returning the view
            // itself as the key.
            return view == object;
        }
    }
}
