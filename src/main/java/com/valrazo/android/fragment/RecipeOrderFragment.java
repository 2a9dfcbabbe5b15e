/*
 * Lets the user order the goods for one recipe: a header with the recipe picture, the goods list
 * from recipe/goods, and a 170dp bottom bar with thumbnail, title, a portion counter and buttons
 * to add to the cart or go to order confirmation. The recipe comes from the "key_recipe" argument
 * or is fetched by a long id in onCreate. startInflate runs from onViewCreated or from that fetch,
 * then triggers the refresh. A single onClick dispatches every click by view id, sharing mCount
 * (portions) and apiList (the last refreshed goods). Cart and confirm do nothing until a refresh
 * has stored apiList.
 */
package com.valrazo.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.core.list.BaseViewHolder;
import com.core.utils.ToastManager;
import com.core.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valrazo.R;
import com.valrazo.android.activity.LoginActivity;
import com.valrazo.android.cache.RecipeOrderManager;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.fragment.viewholder.RecipeOrderViewHolder;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.model.ApiListBase;
import com.valrazo.android.model.ApiRecipeList;
import com.valrazo.android.model.ApiRecipeOrder;
import com.valrazo.android.model.ItemRecipe;
import com.valrazo.android.model.ItemRecipeOrder;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecipeOrderFragment extends BaseListFragment<ItemRecipeOrder> implements View.OnClickListener {

	/**
	 * Read with getLong, matching RecipeDetailFragment, which puts this key as a long.
	 */
	public static final String ARG_KEY_RECIPE_ID = "key_recipe_id";

	/**
	 * Stays null until read from the arguments or fetched; inflation and refresh parameters depend
	 * on it.
	 */
	private ItemRecipe mItemRecipe;
	/**
	 * Portion counter text, kept equal to mCount by inflateBottom and onClick.
	 */
	private TextView tvPart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// This literal key matches the value of RecipeDetailFragment.ARG_KEY_RECIPE.
		if (args.containsKey("key_recipe")) {
			mItemRecipe = (ItemRecipe) args.getSerializable("key_recipe");
		} else {
			// Bundle.getLong yields 0 when the key is missing.
			long reid = args.getLong(ARG_KEY_RECIPE_ID);
			Map<String, Object> params = new HashMap<>();
			params.put("reid", "" + reid);
			sendRequest(new BaseRequest("http://203.0.113.1:3005/api/recipe/one", params, new BaseCallback<ApiRecipeList>() {
				@Override
				public void onSuccess(ApiRecipeList result) {
					Context activity = getActivity();
					// A response arriving after detach is ignored, so nothing is inflated into a
					// dead view.
					if (activity != null) {
						List<ItemRecipe> data = result.getData();
						if (data != null && !data.isEmpty()) {
							mItemRecipe = result.getData().get(0);
							startInflate();
						} else {
							ToastManager.show(activity, "无法获取食谱信息");
						}
					}
				}

				@Override
				public void onFail() {
					ToastManager.show(getActivity(), "无法获取食谱信息");
				}

				@Override
				public Class getResultClass() {
					return ApiRecipeList.class;
				}
			}));
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle("食谱");
		// When the recipe came from the arguments, inflate now; otherwise the fetch callback does
		// it.
		if (mItemRecipe != null) {
			startInflate();
		}
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.1:3005/api/recipe/goods";
	}

	@Override
	public Map<String, Object> getRefreshParam() {
		Map<String, Object> ret = new HashMap<>();
		// The recipe id is sent as a string by concatenating it with "".
		ret.put("reid", "" + mItemRecipe.reid);
		return ret;
	}

	@Override
	public Class getResultClass() {
		return ApiRecipeOrder.class;
	}

	@Override
	public Map<String, Object> getLoadMoreParam() {
		return null;
	}

	@Override
	public boolean canLoadMore() {
		return false;
	}

	@Override
	public void onSuccessRefresh(ApiListBase<ItemRecipeOrder> apiListBase) {
		super.onSuccessRefresh(apiListBase);
		// Keeps the refreshed goods so the cart and confirm buttons in onClick can read them.
		apiList = apiListBase;
	}

	@Override
	public int getItemViewType(ItemRecipeOrder data, int position, int count) {
		// Only a header type exists here because startInflate adds no footer.
		return mItemRecipe != null && position <= 0
				? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
	}

	private void startInflate() {
		mListController.getmListView().setBackgroundColor(0xfff0f0f0);
		mListController.addHeaderView(inflateHeaderView());
		inflateBottom();
		mListController.setEnabled(false);
		// Runs after the header and bottom bar exist, so the refresh result has a complete screen
		// to fill.
		refreshIfNeed();
	}

	private void inflateBottom() {
		RelativeLayout root = (RelativeLayout) mListController.getRootView();
		View bottom = View.inflate(getActivity(), R.layout.recipe_order_bottom, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				Utils.dip2px(getContext(), 170));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ImageView ivSmallPic = (ImageView) bottom.findViewById(R.id.iv_small_pic);
		if (mItemRecipe.pics != null && mItemRecipe.pics.length > 0) {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageOnLoading(R.drawable.img_default);
			builder.imageScaleType(ImageScaleType.EXACTLY);
			ImageLoader.getInstance()
					.displayImage(ApiUrls.getFileUrl(mItemRecipe.pics[0]), ivSmallPic,
							builder.build());
		}
		TextView tvTitle = (TextView) bottom.findViewById(R.id.tv_title);
		tvTitle.setText(mItemRecipe.title);
		tvPart = (TextView) bottom.findViewById(R.id.tv_part);
		tvPart.setText("1");
		// Each inflation resets the counter to one portion, in step with the text above.
		mCount = 1;
		// All four buttons route to this fragment's onClick, which tells them apart by id.
		bottom.findViewById(R.id.minus).setOnClickListener(this);
		bottom.findViewById(R.id.plus).setOnClickListener(this);
		bottom.findViewById(R.id.ll_shop_cart).setOnClickListener(this);
		bottom.findViewById(R.id.add_work).setOnClickListener(this);
		root.addView(bottom, params);
	}

	private View inflateHeaderView() {
		Context context = getActivity();
		View ret = View.inflate(context, R.layout.recipe_order_header, null);
		ImageView recipePic = (ImageView) ret.findViewById(R.id.recipe_pic);
		// Picture clicks also go through onClick, under the recipe_pic case.
		recipePic.setOnClickListener(this);
		ViewGroup.LayoutParams params = ((View) recipePic.getParent()).getLayoutParams();
		params.width = Utils.getScreenWidth(context);
		params.height = params.width * 4 / 5;
		params = recipePic.getLayoutParams();
		params.width = Utils.getScreenWidth(context);
		params.height = params.width * 4 / 5;
		// The header loads the first picture with default options, unlike the bottom thumbnail's
		// placeholder and exact scaling.
		if (mItemRecipe.pics != null && mItemRecipe.pics.length > 0) {
			ImageLoader.getInstance()
					   .displayImage(ApiUrls.getFileUrl(mItemRecipe.pics[0]), recipePic);
		}
		return ret;
	}

	@Override
	public BaseViewHolder<ItemRecipeOrder> newViewHolder() {
		return new RecipeOrderViewHolder();
	}

	/**
	 * Maps each picture id to its full file URL, keeping the input order.
	 */
	private List<String> getPhotoUrls(String[] photoIds) {
		ArrayList<String> ret = new ArrayList<>();
		for (String photoId : photoIds) {
			ret.add(ApiUrls.getFileUrl(photoId));
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.plus:
				// No upper bound on portions.
				mCount++;
				tvPart.setText(mCount + "");
				break;
			case R.id.minus:
				mCount--;
				// Clamped so portions never drop below 1: at 1 a minus tap gives 0, which is reset
				// to 1.
				if (mCount <= 1) {
					mCount = 1;
				}
				tvPart.setText(mCount + "");
				break;
			case R.id.recipe_pic:
				// A recipe without pictures has none to show.
				if (mItemRecipe.pics == null || mItemRecipe.pics.length == 0) {
					break;
				}
				Bundle args = new Bundle();
				args.putSerializable("url_list", (Serializable) getPhotoUrls(mItemRecipe.pics));
				FragmentContainerActivity.startFragment(getActivity(), PhotoViewFragment.class.getName(), args);
				break;
			case R.id.ll_shop_cart:
				if (!UserManager.getInstance().isLogined()) {
					startActivityForResult(new Intent(getActivity(),
							LoginActivity.class), 2);
				} else {
					// A tap before the first successful refresh does nothing.
					if (apiList != null) {
						// The whole goods list and the portion count are handed to
						// RecipeOrderManager, which reports back through the callback.
						RecipeOrderManager.getInstance().addOrders(mCount, apiList.getData(), new BaseCallback<ApiBase>() {
									@Override
									public void onSuccess(ApiBase result) {
										// Nothing opens once the user has left this screen.
										if (getActivity() == null) {
											return;
										}
										Bundle args = new Bundle();
										// Opens the shopping cart with key_type 2 once the items
										// are added.
										args.putInt("key_type", 2);
										FragmentContainerActivity.startFragment(RecipeOrderFragment.this,
												ShopCartFragment.class.getName(),
												args);
									}

									@Override
									public void onFail() {
										ToastManager.show(getActivity(), "网络错误!");
									}

									@Override
									public Class getResultClass() {
										return ApiBase.class;
									}
								}
						);
					}
				}
				break;
			case R.id.add_work:
				if (!UserManager.getInstance().isLogined()) {
					startActivityForResult(new Intent(getActivity(),
							LoginActivity.class), 2);
				} else {
					if (apiList != null && apiList.getData() != null) {
						List<ItemRecipeOrder> data = apiList.getData();
						for (int i = 0; i < data.size(); i++) {
							ItemRecipeOrder itemRecipeOrder = data.get(i);
							// Sets every goods item's num to the portion count, changing the items
							// held in apiList; with 3 portions each item gets num 3.
							itemRecipeOrder.setNum(mCount);
						}
						Bundle bundle = new Bundle();
						// The cast requires the list returned by getData to be Serializable.
						bundle.putSerializable("itemRecipeOrder", (Serializable) data);
						FragmentContainerActivity.startFragment(getActivity(),
								ConfirmOrderFragment.class.getName(),
								bundle);
					}
				}
				break;

		}
	}

	/**
	 * Number of portions, set to 1 by inflateBottom and kept at 1 or more by the minus case.
	 */
	private int mCount;
	/**
	 * Null until the first successful refresh; onClick reads it for the cart and confirm actions.
	 */
	ApiListBase<ItemRecipeOrder> apiList;
}
