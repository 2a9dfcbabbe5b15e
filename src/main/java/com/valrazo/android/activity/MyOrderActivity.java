/*
 * Shows orders in five pages, one OrderFragment per status value, with a tab indicator that
 * mirrors the pager. The activity serves as both the indicator's selection listener and the
 * pager's change listener. Tapping a tab scrolls the pager, and selecting a page moves the
 * indicator and tells that page's fragment it was selected. The adapter caches one fragment per
 * position, so that notice reaches the same instance the pager shows.
 */
package com.valrazo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.BaseActivity;
import com.valrazo.R;
import com.valrazo.android.fragment.OrderFragment;
import com.view.view.indicator.FixedIndicatorView;
import com.view.view.indicator.Indicator;

public class MyOrderActivity extends BaseActivity implements Indicator.OnItemSelectedListener, ViewPager.OnPageChangeListener {

	public static void launch(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MyOrderActivity.class);
		context.startActivity(intent);
	}
	private ViewPager mViewPager;
	private FixedIndicatorView mFixedIndicator;
	private MyAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		((TextView)findViewById(R.id.action_title)).setText(R.string.actionbar_orderlist);
		findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.order_viewpager);
		// A limit of 4 with five pages keeps every page alive, so cached fragments are not torn
		// down while swiping.
		mViewPager.setOffscreenPageLimit(4);
		mFixedIndicator = (FixedIndicatorView) findViewById(R.id.order_indicator);

		mAdapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);

		mFixedIndicator.setAdapter(new IndicatorAdapter(mAdapter));
		mFixedIndicator.setOnItemSelectListener(this);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(0);
	}

	private class MyAdapter extends FragmentStatePagerAdapter {
		/**
		 * TITLES and STATUS are parallel arrays: position i shows TITLES[i] and builds its
		 * fragment from STATUS[i]; the fragments cache is sized to match.
		 */
		String[] TITLES = new String[]{"全部", "待付款", "待发货", "待收货", "已签收"};
		int[] STATUS = new int[]{-1, 0, 1, 2, 3};
		OrderFragment[] fragments = new OrderFragment[TITLES.length];

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			OrderFragment fragment;
			// Each fragment is built once per position and cached (a restored one is cached by
			// instantiateItem), so repeated getItem calls return the same instance. notifyRefresh
			// relies on this to reach the fragment on screen.
			if(position >= fragments.length || fragments[position] == null) {
				// Builds the page's fragment from the status value at this position and stores it
				// for reuse.
				fragment = (OrderFragment) OrderFragment.actoinInstance(MyOrderActivity.this, STATUS[position]);
				fragments[position] = fragment;
			} else {
				fragment = fragments[position];
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A rebuilt activity gets its pages back from the saved state, without getItem.
			Object fragment = super.instantiateItem(container, position);
			fragments[position] = (OrderFragment) fragment;
			return fragment;
		}
		@Override
		public int getCount() {
			return TITLES.length;
		}

		/**
		 * Makes a new centered 14sp tab label for each call, colored from a color state list
		 * resource.
		 */
		public View getTitleView(int position) {
			TextView textView = new TextView(MyOrderActivity.this);
			textView.setTextSize(14);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(getResources().getColorStateList(R.color.main_indicator_text));
			textView.setText(TITLES[position]);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return textView;
		}
		/**
		 * Goes through getItem, which builds and caches the fragment if none is cached yet, then
		 * calls that fragment's selection hook.
		 */
		public void notifyRefresh(int position) {
			Fragment fragment = getItem(position);
			if(fragment != null) {
				((OrderFragment)fragment).onFragmentSelectd();
			}
		}
	}

	/**
	 * Adapts MyAdapter to the indicator, so tab count and tab views come from the pager adapter.
	 */
	private class IndicatorAdapter extends Indicator.IndicatorAdapter {

		MyAdapter adapter;
		public IndicatorAdapter(MyAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return adapter.getTitleView(position);
		}

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageSelected(int position) {
		mFixedIndicator.setCurrentItem(position);
		// Every selection, including a return to an already visited page, calls that page
		// fragment's selection hook.
		mAdapter.notifyRefresh(position);
	}

	@Override
	public void onItemSelected(View selectItemView, int select, int preSelect) {
		mViewPager.setCurrentItem(select, true);
	}
}
