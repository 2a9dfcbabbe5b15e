/*
 * Shows an intro of three swipeable images in a ViewPager, with one text button that closes the
 * activity. The page listener changes the button's label on the last page, but the button calls
 * finish on any page. The adapter inflates one item view per page from IMG_RES and removes it when
 * the pager destroys that page.
 */
package com.valrazo.android.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.BaseActivity;
import com.valrazo.R;

public class GuideActivity extends BaseActivity {


    /**
     * The page count and page order come from this array. getCount and the last-page check both
     * use its length, so a new entry adds a page with no other change.
     */
    private static final int[] IMG_RES = {
            R.drawable.guide_img1, R.drawable.guide_img2, R.drawable.guide_img3
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        ViewPager viewPager = (ViewPager) findViewById(R.id.guide_vp);
        viewPager.setAdapter(new MyAdapter());
        final TextView tv = (TextView) findViewById(R.id.guide_tv);
        tv.setText("跳过");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three images, position 2 is the last page and gets the other label;
                // positions 0 and 1 keep the first one.
                tv.setText(position == IMG_RES.length - 1 ? "开始使用" : "跳过");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Being static, the adapter holds no reference to the activity; it reads the shared IMG_RES
     * array directly.
     */
    private static class MyAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = View.inflate(container.getContext(), R.layout.guide_item, null);
            ImageView img = (ImageView) v.findViewById(R.id.guide_img);
            img.setImageResource(IMG_RES[position]);
            container.addView(v, 0);
            // The inflated view serves as the page key, which is why isViewFromObject compares by
            // identity and destroyItem casts the key back to View.
            return v;
        }

        @Override
        public int getCount() {
            return IMG_RES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }
    }
}
