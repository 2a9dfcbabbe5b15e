/*
 * Shows one user's profile, chosen by the id in the launching intent. A header holds the avatar,
 * cover, name, follow counts and a follow button, and below it a three-page ViewPager lists that
 * user's posts, collected recipes and album. onCreate links the pager and its tab indicator so
 * each follows the other, then fetches the user's details once and fills the header from the
 * reply. The follow button toggles the relation on the server and flips its own text and color on
 * success. A signed-out viewer is sent to log in instead, and the page is recreated after a
 * successful login.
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
import com.core.net.VolleyHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.fragment.AlbumFragment;
import com.valrazo.android.fragment.BaseListFragment;
import com.valrazo.android.fragment.CollectRecipeFragment;
import com.valrazo.android.fragment.FansFragment;
import com.valrazo.android.fragment.FollersFragment;
import com.valrazo.android.fragment.UserPostFragment;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.model.ApiUserDetail;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;
import com.view.view.indicator.FixedIndicatorView;
import com.view.view.indicator.Indicator;

import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	public static final String KEY_USER_ID = "user_id";
	/**
	 * Tab labels. Their count also sets the size of mFragments, the page count and the offscreen
	 * limit.
	 */
	private static final String[] TITLES = { "食缘", "食谱", "相册" };

	private long mUserId;
	private ImageView mAvatar;
	private ImageView userInfoCover;
	/**
	 * Page fragments by position, filled by MyAdapter.getItem and instantiateItem, so
	 * notifyRefresh can reach the live page.
	 */
	private BaseListFragment[] mFragments = new BaseListFragment[TITLES.length];
	private ViewPager mViewPager;
	private ImageView ivBack;
	private TextView tvUserName, tvFans, tvFollowers, tvFollow;
	/**
	 * Set from the button text when a follow request is sent, and read in the reply to choose
	 * which way the button flips. False means the user was not followed before the tap.
	 */
	private boolean isFollow;

	public static void launch(Context context, long userId) {
		Intent intent = new Intent();
		intent.setClass(context, UserInfoActivity.class);
		intent.putExtra(KEY_USER_ID, userId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_userinfo);

		// A missing extra gives 0, which is still sent as uid2 below.
		mUserId = getIntent().getLongExtra(KEY_USER_ID, 0);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvFans = (TextView) findViewById(R.id.tv_fans);
		tvFollowers = (TextView) findViewById(R.id.tv_followers);
		tvFans.setOnClickListener(this);
		tvFollowers.setOnClickListener(this);
		tvFollow = (TextView) findViewById(R.id.tv_follow);
		tvFollow.setOnClickListener(this);
		userInfoCover = (ImageView) findViewById(R.id.user_info_cover);
		mAvatar = (ImageView) findViewById(R.id.main_avatar);
		mAvatar.setOnClickListener(this);
		String avatarUrl = UserManager.getInstance().getAvatarUrl();
		// The cached avatar is shown only on the viewer's own profile. The details reply then
		// loads the avatar again.
		if (!TextUtils.isEmpty(avatarUrl) && mUserId == UserManager.getInstance().getUid()) {
			ImageLoader.getInstance().displayImage(avatarUrl, mAvatar, ValrazoApplication.getInstance().get60AvatarOptions());
		}
		
		mViewPager = (ViewPager) findViewById(R.id.main_vp);
		// The limit is larger than the page count, so every page stays alive once created and
		// keeps its content when swiped away.
		mViewPager.setOffscreenPageLimit(TITLES.length + 1);
		final FixedIndicatorView fixedIndicatorView = (FixedIndicatorView) findViewById(R.id.main_indicator);
		final MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// Tabs come from the pager adapter: the same count and one title view per position.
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
			public void onItemSelected(View view, int select, int preSelect) {
				mViewPager.setCurrentItem(select, true);
			}
		});
		// The pager moves the indicator, and it also asks the newly shown page to refresh if that
		// page needs it.
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				fixedIndicatorView.setCurrentItem(position);
				adapter.notifyRefresh(position);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		mViewPager.setCurrentItem(0);
		Map<String, Object> params = new HashMap<String, Object>();
		// The profile to fetch is named by uid2, sent as a string.
		params.put("uid2", String.valueOf(mUserId));
		VolleyHelper
				.getInstance(ValrazoApplication.getInstance())
				.add(new BaseRequest("http://203.0.113.1:3005/api/user/info", params, new BaseCallback<ApiUserDetail>() {

					@Override
					public void onSuccess(ApiUserDetail result) {

						// Avatar and cover are file names in the reply, turned into URLs by
						// ApiUrls.getFileUrl. The cover uses its own options: a default
						// placeholder while loading and exact scaling.
						ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(result.dat.pic), mAvatar,
								ValrazoApplication.getInstance().getSmallAvatarOptions());
						DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
						builder.showImageOnLoading(R.drawable.cover_default);
						builder.imageScaleType(ImageScaleType.EXACTLY);
						ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(result.dat.bgpic), userInfoCover, builder.build());
						tvUserName.setText(result.dat.nickname);
						tvFollowers.setText("关注:" + String.valueOf(result.dat.foll_pop));
						tvFans.setText("粉丝:" + String.valueOf(result.dat.fans_pop));
						// is_follow 0 shows the follow label on gold, and 1 the followed label on
						// light gray. Any other value leaves the button as laid out.
						if (result.dat.is_follow == 0) {
							tvFollow.setText("关注");
							tvFollow.setBackgroundColor(getResources().getColor(R.color.gold));
						} else if (result.dat.is_follow == 1) {
							tvFollow.setText("已关注");
							tvFollow.setBackgroundColor(getResources().getColor(R.color.light_gray));
						}
						
					}

					@Override
					public void onFail() {

					}

					@Override
					public Class getResultClass() {
						return ApiUserDetail.class;
					}
				}));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request 1 that is not RESULT_OK closes the page.
		if (requestCode == 1 && resultCode != RESULT_OK) {
			finish();
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// Logged in from the follow button: the page is loaded again as its new viewer sees it.
			recreate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_followers:
			// Both counters open FriendActivity with the list fragment to show and the viewed
			// user's id as a string.
			FriendActivity.launch(this, FollersFragment.class, String.valueOf(mUserId));

			break;
		case R.id.tv_fans:
			FriendActivity.launch(this, FansFragment.class, String.valueOf(mUserId));

			break;
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_follow:
			if (UserManager.getInstance().isLogined()) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("foll_uid", String.valueOf(mUserId));
				// The button text is the only follow state kept on the page. The not-followed
				// label means this tap follows; any other text means it unfollows. For example, a
				// tap while the button shows the followed label sets isFollow true, and a
				// successful reply turns the button back to the gold follow label. Both directions
				// use the same request, with foll_uid as its only parameter.
				if (tvFollow.getText().toString().equals("关注")) {
					isFollow = false;
				} else {
					isFollow = true;
				}
				VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(
						new BaseRequest("http://203.0.113.1:3005/api/user/follow", params, new BaseCallback<ApiBase>() {

							@Override
							public void onSuccess(ApiBase result) {

								if (!isFollow) {
									tvFollow.setText("已关注");
									tvFollow.setBackgroundColor(getResources().getColor(R.color.light_gray));
								} else {
									tvFollow.setText("关注");
									tvFollow.setBackgroundColor(getResources().getColor(R.color.gold));
								}
							}

							@Override
							public void onFail() {

							}

							@Override
							public Class getResultClass() {
								return ApiBase.class;
							}
						}));
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				// Request code 2 brings the login result back to onActivityResult, which recreates
				// the page on RESULT_OK.
				startActivityForResult(intent, 2);
			}

			break;
		}
	}

	/**
	 * Pager adapter that creates each page on first request and records it in mFragments.
	 */
	private class MyAdapter extends FragmentStatePagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Only positions 0 to 2 create a page. getCount keeps the pager within the length of
			// TITLES.
			if (mFragments[position] == null) {
				switch (position) {
				case 0:
					mFragments[position] = UserPostFragment.newInstance(mUserId);
					break;
				case 1:
					mFragments[position] = CollectRecipeFragment.newInstance(mUserId);
					break;
				case 2:

					mFragments[position] = AlbumFragment.newInstance(mUserId);
					break;
				}

			}

			return mFragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A rebuilt activity gets its pages back from the saved state, without getItem.
			Object fragment = super.instantiateItem(container, position);
			// Recording the instance here keeps mFragments pointing at the fragment the pager
			// actually shows, whichever way it was created.
			mFragments[position] = (BaseListFragment) fragment;
			return fragment;
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}

		public void notifyRefresh(int position) {
			// Because this goes through getItem, a page not created yet is built here and then
			// asked to refresh.
			Fragment fragment = getItem(position);
			if (fragment != null) {
				BaseListFragment baseListFragment = (BaseListFragment) fragment;
				
				baseListFragment.refreshIfNeed();

			}
		}

		/**
		 * Builds a new title view on each call. Its text colors come from a color state list
		 * resource.
		 */
		public View getItemTitleView(int position) {
			TextView tv = new TextView(UserInfoActivity.this);
			tv.setTextSize(14);

			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(UserInfoActivity.this.getResources().getColorStateList(R.color.userinfo_indicator_text));
			tv.setText(TITLES[position]);
			tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return tv;
		}
	}
}
