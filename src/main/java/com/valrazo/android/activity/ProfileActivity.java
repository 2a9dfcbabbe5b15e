/*
 * Shows the logged-in user's profile: avatar, cover image, nickname, follow and fan counts, and a
 * swipe-to-delete list of posts. onCreate wires the views, then queues two requests on a shared
 * Volley queue: user info fills the header, and a GET for the post list feeds MyAdapter. Swiping a
 * row reveals one delete item; tapping it sends a delete request and removes the row on success,
 * while tapping a row opens the post detail. onResume re-reads the avatar and nickname from
 * UserManager.
 */
package com.valrazo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.core.BaseActivity;
import com.core.FragmentContainerActivity;
import com.core.net.VolleyHelper;
import com.core.utils.TimeUtils;
import com.core.utils.ToastManager;
import com.core.view.NinePhotoLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.fragment.FansFragment;
import com.valrazo.android.fragment.FollersFragment;
import com.valrazo.android.fragment.PostDetailFragment;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.model.ApiPostList;
import com.valrazo.android.model.ApiUserDetail;
import com.valrazo.android.model.ItemPost;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileActivity extends BaseActivity implements View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {

	public static void launch(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ProfileActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 用户头像。
	 */
	private ImageView mAvatar;
	public static final String KEY_USER_ID = "user_id";
	private ImageView ivBack;
	private ImageView ivSetting;
	private TextView tvUserName;
	private TextView tvFans;
	private TextView tvFollowers;
	private ImageView userInfoCover;

	private SwipeMenuListView sListView;
	private MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);

		ivSetting = (ImageView) findViewById(R.id.iv_setting);
		ivSetting.setOnClickListener(this);


		tvUserName = (TextView) findViewById(R.id.tv_user_name);

		tvFans = (TextView) findViewById(R.id.tv_fans);
		tvFollowers = (TextView) findViewById(R.id.tv_followers);

		tvFans.setOnClickListener(this);
		tvFollowers.setOnClickListener(this);

		userInfoCover = (ImageView) findViewById(R.id.user_info_cover);

		findViewById(R.id.my_collect).setOnClickListener(this);
		findViewById(R.id.my_order).setOnClickListener(this);

		sListView = (SwipeMenuListView) findViewById(R.id.listView);

		// avatar
		mAvatar = (ImageView) findViewById(R.id.main_avatar);
		mAvatar.setOnClickListener(this);
		// Shows the cached avatar at once; the info response later replaces it with the picture
		// the server returns.
		String url = UserManager.getInstance().getAvatarUrl();
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, mAvatar, ValrazoApplication.getInstance().get60AvatarOptions());
		}

		// Every row gets the same menu with a single item at index 0, which is the index
		// onMenuItemClick handles.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				openItem.setWidth(dp2px(60));
				// set item title
				openItem.setTitle("删除");
				// set item title fontsize
				openItem.setTitleSize(14);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		sListView.setMenuCreator(creator);
		sListView.setOnMenuItemClickListener(this);
		sListView.setOnItemClickListener(this);

		myAdapter = new MyAdapter();
		sListView.setAdapter(myAdapter);

		// Both requests use the current user's id; the list request sends it twice, as uid and as
		// uid2.
		String mUid  = String.valueOf(UserManager.getInstance().getUid());

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid2", "" + mUid);

		Map<String, Object> params1= new HashMap<String, Object>();
		params1.put("frid", "0");
		params1.put("old", "0");
		params1.put("uid", "" + mUid);
		params1.put("uid2", "" + mUid);


		// Its response fills the header; a failure is ignored and leaves the layout's defaults in
		// place.
		VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(new BaseRequest("http://203.0.113.1:3005/api/user/info", params, new BaseCallback<ApiUserDetail>() {

			@Override
			public void onSuccess(ApiUserDetail result) {

				// 头像
				ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(result.dat.pic), mAvatar, ValrazoApplication.getInstance().getSmallAvatarOptions());

				//背景图
				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				// Cover options: a placeholder while loading and exact scaling, built fresh for
				// each response.
				builder.showImageOnLoading(R.drawable.cover_default);
				builder.imageScaleType(ImageScaleType.EXACTLY);
				ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(result.dat.bgpic), userInfoCover, builder.build());

				// 昵称
				tvUserName.setText(result.dat.nickname);

				//关注
				tvFollowers.setText("关注:"+ String.valueOf(result.dat.foll_pop));
				//粉丝
				tvFans.setText("粉丝:"+ String.valueOf(result.dat.fans_pop));

			}

			@Override
			public Class getResultClass() {
				return ApiUserDetail.class;
			}

			@Override
			public void onFail() {
			}
		}));

		// Sent as a GET; a successful response replaces the adapter's whole list.
		VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(BaseRequest.buildGet("http://203.0.113.1:3005/api/friend/list", params1, new BaseCallback<ApiPostList>() {

			@Override
			public Class getResultClass() {
				return ApiPostList.class;
			}
			
			@Override
			public void onFail() {
			}

			@Override
			public void onSuccess(ApiPostList t) {
				if (myAdapter != null) {
					myAdapter.notifyDataChanged(t);
				}
			}
		}));

	}

	/**
	 * Converts dp to pixels for this display and truncates; for example, 60 dp at density 2.0
	 * gives 120 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	@Override
	protected void onResume() {
		super.onResume();
		String url = UserManager.getInstance().getAvatarUrl();
		if (!TextUtils.isEmpty(url) && mAvatar != null) {
			ImageLoader.getInstance().displayImage(url, mAvatar, ValrazoApplication.getInstance().get60AvatarOptions());
		}

		if (tvUserName != null) {
			// Runs on every resume, so coming back from another screen shows the cached nickname
			// even if the info response set a different one.
			tvUserName.setText(UserManager.getInstance().getNickName());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 without RESULT_OK finishes this activity; request code 2 with RESULT_OK
		// reloads the avatar from the cache.
		if (requestCode == 1 && resultCode != RESULT_OK) {
			finish();
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			ImageLoader.getInstance().displayImage(
					UserManager.getInstance().getAvatarUrl(), mAvatar,
					ValrazoApplication.getInstance().getSmallAvatarOptions());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar and the settings icon both open settings.
		case R.id.main_avatar:
			SettingActivity.launch(this);
			break;
		case R.id.tv_followers:// 关注
		       // The follow and fan lists both open FriendActivity with the current user's id as a
		       // string; the fragment class passed in picks which list it shows.
		       String userId = String.valueOf(UserManager.getInstance().getUid());
		       FriendActivity.launch(this, FollersFragment.class, userId);
			break;
		case R.id.tv_fans:// 粉丝
			String mUserId = String.valueOf(UserManager.getInstance().getUid());
			FriendActivity.launch(this, FansFragment.class, mUserId);
			break;
		case R.id.my_collect:// 我的收藏
			CollectActivity.launch(this);
			break;
		case R.id.my_order:// 我的订单
			MyOrderActivity.launch(this);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_setting:
			SettingActivity.launch(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 删除文章数据
	 */
	@Override
	public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
		// The menu has only index 0; any other index falls through and returns false.
		switch (index) {
		case 0:
			final ItemPost item = (ItemPost) myAdapter.getItem(position);
			if (item != null) {
				String uid = String.valueOf(UserManager.getInstance().getUid());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("uid", "" + uid);
				params.put("frid", "" + item.frid);


				// The row is removed only after the server reports success, so a failed delete
				// keeps the row and shows a toast.
				VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(new BaseRequest("http://203.0.113.1:3005/api/friend/del", params, new BaseCallback<ApiBase>() {

					@Override
					public void onSuccess(ApiBase result) {
						if (myAdapter != null) {
							myAdapter.notifyDataRemoved(item);
						}
					}

					@Override
					public Class<ApiBase> getResultClass() {
						return ApiBase.class;
					}

					@Override
					public void onFail() {
						ToastManager.show(ProfileActivity.this, "删除文章失败!");
					}
				}));
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Holds one row's child views so getView looks them up only when it inflates a new row.
	 */
	class MyHolder {
		public TextView time;
		public TextView name;
		public TextView content;
		public NinePhotoLayout photos;
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * Starts empty, so getCount is 0 until the list response arrives; notifyDataChanged
		 * replaces the list rather than appending to it.
		 */
		private List<ItemPost> list = new ArrayList<ItemPost>();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so it shifts when an earlier row is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder = null;
			if (convertView == null) {
				holder = new MyHolder();
				convertView = View.inflate(ProfileActivity.this, R.layout.profile_post_item_layout, null);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.photos = (NinePhotoLayout) convertView.findViewById(R.id.nine_photo);
				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			ItemPost item = (ItemPost) getItem(position);
			holder.name.setText(item.nickname);
			holder.content.setText(item.title);
			holder.time.setText(TimeUtils.getTimeString(item.add_time));
			// Turns the post's picture names into full URLs through getPhotoUrls before handing
			// them to the photo grid.
			holder.photos.updatePhotos(getPhotoUrls(item.pics));
			return convertView;
		}

		/**
		 * A null response or null data leaves the current list unchanged and sends no
		 * notification.
		 */
		public void notifyDataChanged(ApiPostList list) {
			if (list != null && list.getData() != null) {
				this.list = list.getData();
				this.notifyDataSetChanged();
			}
		}

		public void notifyDataRemoved(ItemPost item) {
			if (null != list) {
				// Removed by the post itself: an earlier delete may have moved its row.
				list.remove(item);
				notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the whole post as a Serializable extra to the detail fragment, hosted by
		// FragmentContainerActivity.
		ItemPost item = (ItemPost) myAdapter.getItem(position);
		if (item != null) {
			Bundle args = new Bundle();
			args.putSerializable("key_post", item);
			FragmentContainerActivity.startFragment(this, PostDetailFragment.class.getName(), args);
		}
	}
	/**
	 * Maps each name through ApiUrls.getFileUrl in order; for example, two names give a
	 * two-element list of URLs.
	 */
	private List<String> getPhotoUrls(String[] names) {
		ArrayList<String> photoList = new ArrayList<String>();
		for (String name : names) {
			photoList.add(ApiUrls.getFileUrl(name));
		}
		return photoList;
	}
}
