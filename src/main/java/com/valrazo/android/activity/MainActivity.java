/*
 * Builds a screen of five list pages in a ViewPager, with a tab indicator kept in sync both ways.
 * On a fresh start it first launches either the one-time guide, tracked in preferences, or the
 * welcome screen for a result. The pager adapter records each page's fragment in mFragments, so
 * page selection and onResume can ask that fragment to refresh. The avatar opens the profile or
 * login, and the cart button opens the cart or login; a login result reloads the avatar. Back must
 * be pressed twice within two seconds to exit.
 */
package com.valrazo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.BaseActivity;
import com.core.FragmentContainerActivity;
import com.core.utils.PrefUtils;
import com.core.utils.ToastManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.fragment.BaseListFragment;
import com.valrazo.android.fragment.MainFoodFragment;
import com.valrazo.android.fragment.MainPartyFragment;
import com.valrazo.android.fragment.MainPostFragment;
import com.valrazo.android.fragment.MainRecipeFragment;
import com.valrazo.android.fragment.MainShowFragment;
import com.valrazo.android.fragment.ShopCartFragment;
import com.view.view.indicator.FixedIndicatorView;
import com.view.view.indicator.Indicator;

public class MainActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Preference key whose stored boolean defaults to true, so the guide shows until checkGuide
	 * writes false.
	 */
	private static final String PRE_SHOW_GUIDE = "show_guide";

	/**
	 * Starts this activity by explicit intent, with no flags or extras.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		context.startActivity(intent);
	}
	/**
	 * Request codes that let onActivityResult tell the welcome result from the login result.
	 */
	private static final int REQ_WELCOME = 1;
	private static final int REQ_LOGIN = 2;

	private ImageView  mAvatar;
	private ViewPager mViewPager;
	/**
	 * Page classes by pager position; getItem instantiates them by name, so this order sets the
	 * page order and must line up with TITLES.
	 */
	private static final String[] FRAGMENTS = {
		MainShowFragment.class.getName(),
		MainRecipeFragment.class.getName(),
		MainFoodFragment.class.getName(),
		MainPostFragment.class.getName(),
		MainPartyFragment.class.getName()
	};
	/**
	 * Tab labels, one per FRAGMENTS entry at the same index.
	 */
	private static final String[] TITLES = new String[] {"食秀", "食谱", "食材", "食缘", "食遇"};
	/**
	 * MyAdapter.instantiateItem fills a slot when the pager creates or restores that page, so a
	 * slot is null until then and readers must check for null. Indices match FRAGMENTS and TITLES.
	 */
	private BaseListFragment[] mFragments = new BaseListFragment[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// checkGuide returns true only on first run, and it starts the guide itself in that case.
		// Every later launch shows the welcome screen instead, and onActivityResult finishes this
		// activity unless the welcome screen returns RESULT_OK. A rebuilt activity (rotation,
		// restore) shows neither again.
		if(savedInstanceState == null && !checkGuide()) {
			showWelcome();
		}
		
		setContentView(R.layout.main);

		// avatar
		mAvatar = (ImageView) findViewById(R.id.main_avatar);
		mAvatar.setOnClickListener(this);
		String url = UserManager.getInstance().getAvatarUrl();
		if (!TextUtils.isEmpty(url)) {
			// Shows the cached avatar URL in the header; an empty URL leaves the layout's default
			// image.
			ImageLoader.getInstance().displayImage(url, mAvatar, ValrazoApplication.getInstance().getMenuAvatarOptions());
		}

		findViewById(R.id.shopchart).setOnClickListener(this);

		// viewpager
		mViewPager = (ViewPager)findViewById(R.id.main_vp);
		// A limit of 5 covers the 4 other pages, so no page is torn down while swiping and each
		// filled mFragments slot stays pointing at a live fragment.
		mViewPager.setOffscreenPageLimit(5);

		final FixedIndicatorView fixedIndicatorView = (FixedIndicatorView) findViewById(R.id.main_indicator);
		final MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// The indicator takes its tab count and tab views from the pager adapter, so tabs and
		// pages always have the same length.
		fixedIndicatorView.setAdapter(new Indicator.IndicatorAdapter() {

			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return adapter.getItemTitleView(position);
			}

		});
		fixedIndicatorView.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {

			@Override
			public void onItemSelected(View selectItemView, int select, int preSelect) {
				// A tab tap scrolls the pager; the pager's onPageSelected then moves the
				// indicator, closing the loop.
				mViewPager.setCurrentItem(select, true);
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				fixedIndicatorView.setCurrentItem(position);
				// Refreshes the newly selected page only once its fragment exists; if the slot is
				// still null, selection does nothing more.
				BaseListFragment fragment = mFragments[position];
				if(fragment != null) {
					fragment.refreshIfNeed();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Opens on index 2, the third FRAGMENTS entry, which is also the slot onResume refreshes.
		mViewPager.setCurrentItem(2);
	}

	private class MyAdapter extends FragmentStatePagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Instantiates by class name with no arguments; the cast requires every FRAGMENTS
			// class to extend BaseListFragment.
			Fragment fragment = Fragment.instantiate(MainActivity.this, FRAGMENTS[position]);
			mFragments[position] = (BaseListFragment) fragment;
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A rebuilt activity gets its pages back from the saved state, without getItem.
			Object fragment = super.instantiateItem(container, position);
			mFragments[position] = (BaseListFragment) fragment;
			return fragment;
		}

		@Override
		public int getCount() {
			return FRAGMENTS.length;
		}

		/**
		 * Makes a new centered 14sp TextView on each call; its color comes from a color state list
		 * resource, so the color can follow the tab's state.
		 */
		public View getItemTitleView(int position) {
			TextView textView = new TextView(MainActivity.this);
			textView.setTextSize(14);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(getResources().getColorStateList(R.color.main_indicator_text));
			textView.setText(TITLES[position]);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return textView;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		String url = UserManager.getInstance().getAvatarUrl();
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, mAvatar, ValrazoApplication.getInstance().getMenuAvatarOptions());
		}
		// Half a second after resume, refreshes page 2's fragment if it has been created; on the
		// first resume that slot may still be null.
		mViewPager.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(mFragments[2] != null) {
					mFragments[2].refreshIfNeed();
				}
			}
		}, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK from the welcome screen, including backing out of it,
		// finishes this activity.
		if(requestCode == REQ_WELCOME ) {
			if(resultCode != RESULT_OK) {
				finish();
			}
		}
		// After a successful login, reloads the avatar from the now-updated user cache.
		if(requestCode == REQ_LOGIN && resultCode == RESULT_OK) {
			ImageLoader.getInstance().displayImage(UserManager.getInstance().getAvatarUrl(), mAvatar, ValrazoApplication.getInstance().getMenuAvatarOptions());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.main_avatar:
			// Both buttons send a logged-out user to login with REQ_LOGIN, so the avatar is
			// reloaded when they come back logged in.
			if(UserManager.getInstance().isLogined()) {
				ProfileActivity.launch(this);
			} else {
				startActivityForResult(new Intent(this, LoginActivity.class), REQ_LOGIN);
			}
			break;
		case R.id.shopchart:
			if(UserManager.getInstance().isLogined()) {
				Bundle args = new Bundle();
				args.putInt("key_type", 2);
				FragmentContainerActivity.startFragment(this, ShopCartFragment.class.getName(), args);
			} else {
				startActivityForResult(new Intent(this, LoginActivity.class), REQ_LOGIN);
			}

			break;
		}
	}

	/**
	 * Reads the flag and clears it in the same call, so the guide shows at most once unless
	 * preferences are cleared; returns whether it was shown.
	 */
	private boolean checkGuide() {
		boolean show = PrefUtils.getBoolean(this, PRE_SHOW_GUIDE, true);
		if(show) {
			PrefUtils.putBoolean(this, PRE_SHOW_GUIDE, false);
			startActivity(new Intent(this, GuideActivity.class));
		}
		return show;
	}
	private void showWelcome() {
		Intent intent = new Intent(this, WelcomeActivity.class);
		startActivityForResult(intent, REQ_WELCOME);
	}

	/**
	 * Time of the last back press that showed the toast; 0 means there has been none yet.
	 */
	private long lastBackClickedTime = 0;

	@Override
	public void onBackPressed() {
		long now = System.currentTimeMillis();
		// Example: a press at t=10000 shows the toast and stores 10000; a press at t=11500 is 1500
		// ms later, under 2000, so the activity finishes; a press at t=12500 instead would restart
		// the window and toast again.
		if(now - lastBackClickedTime < 2000) {
			finish();
		} else {
			lastBackClickedTime = now;
			ToastManager.show(this, getString(R.string.double_click_toexit));
		}
	}
}
