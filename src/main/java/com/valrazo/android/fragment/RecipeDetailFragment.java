/*
 * Shows one recipe as a list of its steps, with a header (large picture, title, info, proposal,
 * material view) above them, a footer (comment count, top comments, top works) below, and a bottom
 * bar for posting a work or buying its material. The recipe comes either as a serialized argument
 * or, when only an id is passed, from a fetch started in onCreate. startInflate is reached from
 * onViewCreated when the recipe is already present, or from the fetch callback otherwise. It
 * builds header, footer and bottom bar and then calls refreshIfNeed, whose material_step result
 * onSuccessRefresh hands to the header's RecipeMaterialView.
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
import com.core.net.VolleyHelper;
import com.core.utils.ToastManager;
import com.core.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.activity.LoginActivity;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.fragment.viewholder.RecipeStepViewHolder;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.model.ApiCommentList;
import com.valrazo.android.model.ApiListBase;
import com.valrazo.android.model.ApiRecipeDetail;
import com.valrazo.android.model.ApiRecipeList;
import com.valrazo.android.model.ApiWorkList;
import com.valrazo.android.model.ItemRecipe;
import com.valrazo.android.model.ItemRecipeStep;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;
import com.valrazo.android.view.RecipeMaterialView;
import com.valrazo.android.view.TopCommentsView;
import com.valrazo.android.view.TopRecipeWorksView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecipeDetailFragment extends BaseListFragment<ItemRecipeStep> {

	/**
	 * Argument keys: ARG_KEY_RECIPE carries a Serializable ItemRecipe, and ARG_KEY_RECIPE_ID an
	 * int id that is read only when that recipe is absent.
	 */
	public static final String ARG_KEY_RECIPE = "key_recipe";
	public static final String ARG_KEY_RECIPE_ID = "key_recipe_id";

	/**
	 * Stays null until read from the arguments or fetched; the header, footer, bottom bar and
	 * refresh parameters all read it.
	 */
	private ItemRecipe mItemRecipe;
	/**
	 * Assigned in inflateHeaderView and written in onSuccessRefresh, so the header has to be
	 * inflated before any refresh result arrives.
	 */
	private RecipeMaterialView mRecipeMaterialView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// A full recipe object takes priority over an id when both keys are present.
		if (args.containsKey(ARG_KEY_RECIPE)) {
			mItemRecipe = (ItemRecipe) args.getSerializable(ARG_KEY_RECIPE);
		} else {
			// Bundle.getInt yields 0 when the key is missing, so a missing id still sends a
			// request with reid "0".
			int reid = args.getInt(ARG_KEY_RECIPE_ID);
			Map<String, Object> params = new HashMap<>();
			params.put("reid", "" + reid);
			sendRequest(new BaseRequest("http://203.0.113.1:3005/api/recipe/one", params, new BaseCallback<ApiRecipeList>() {
				@Override
				public void onSuccess(ApiRecipeList result) {
					// The response can arrive after the fragment has detached, when getActivity is
					// null; then nothing is inflated or shown.
					Context activity = getActivity();
					if (activity != null) {
						List<ItemRecipe> data = result.getData();
						if (data != null && !data.isEmpty()) {
							// Only the first returned recipe is used.
							mItemRecipe = result.getData().get(0);
							// Inflation happens here because onViewCreated skipped it while
							// mItemRecipe was still null.
							startInflate();
						} else {
							ToastManager.show(activity, "无法获取食谱信息");
						}
					}
				}

				@Override
				public void onFail() {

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
		setTitle("");
		// Collect button: ignored until the recipe is known, and a user who is not logged in is
		// sent to login instead.
		addExtraButton(R.drawable.collect, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemRecipe != null) {
					if (UserManager.getInstance().isLogined()) {
						String userId = String.valueOf(UserManager.getInstance().getUid());
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("id", mItemRecipe.reid);
						// The request posts the recipe id, the fixed type "2" and the user id as
						// strings or numbers in one map.
						param.put("type", "2");
						param.put("uid", userId);
						// Queued straight on the application-wide Volley queue instead of through
						// sendRequest.
						VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(BaseRequest.buildPost(
								"http://203.0.113.1:3005/api/user/collect", param, new BaseCallback() {
									@Override
									public void onSuccess(ApiBase result) {
										ToastManager.show(getActivity(), "收藏成功!");
									}

									@Override
									public void onFail() {
										ToastManager.show(getActivity(), "收藏失败!");
									}

									@Override
									public Class getResultClass() {
										return ApiBase.class;
									}
								}));
					} else {
						// Opens LoginActivity for a result with request code 2; the collect
						// request is not sent on this tap.
						startActivityForResult(new Intent(getActivity(), LoginActivity.class), 2);
					}
				}
			}
		});
		// Forward button: opens AddPostWorkFragment with key_type 1, while the bottom bar's
		// add-work button uses key_type 2.
		addExtraButton(R.drawable.forward, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putInt("key_type", 1);
				args.putSerializable("key_recipe", mItemRecipe);
				FragmentContainerActivity.startFragment(RecipeDetailFragment.this,
						AddPostWorkFragment.class.getName(),
						args);
			}
		});
		// When the recipe came from the arguments, inflate now; otherwise the fetch callback in
		// onCreate does it.
		if (mItemRecipe != null) {
			startInflate();
		}
	}

	@Override
	public BaseViewHolder<ItemRecipeStep> newViewHolder() {
		return new RecipeStepViewHolder();
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.1:3005/api/recipe/material_step";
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
		return ApiRecipeDetail.class;
	}

	@Override
	public Map<String, Object> getLoadMoreParam() {
		// No load-more parameters, and canLoadMore is false, so one refresh loads all steps.
		return null;
	}

	/**
	 * With a recipe, position 0 is the header, positions 1..count are steps and count+1 is the
	 * footer. For count 3 that gives 0 header, 1-3 steps and 4 footer. Without a recipe, every
	 * position is an item.
	 */
	@Override
	public int getItemViewType(ItemRecipeStep data, int position, int count) {
		return mItemRecipe != null && position <= 0
				? ITEM_VIEW_TYPE_HEADER
				: mItemRecipe != null && position >= (mItemRecipe != null ? count + 1 : count)
						? ITEM_VIEW_TYPE_FOOTER : ITEM_VIEW_TYPE_ITEM;
	}

	@Override
	public boolean canLoadMore() {
		return false;
	}

	@Override
	public void onSuccessRefresh(ApiListBase<ItemRecipeStep> result) {
		// The cast holds because getResultClass declares ApiRecipeDetail as the result type.
		mRecipeMaterialView.setData(((ApiRecipeDetail) result).dat.first);
	}

	private void startInflate() {
		// Opaque light grey (ARGB) behind the list.
		mListController.getmListView().setBackgroundColor(0xfff0f0f0);
		// Header before refreshIfNeed: onSuccessRefresh writes into mRecipeMaterialView, which the
		// header inflation creates.
		mListController.addHeaderView(inflateHeaderView());
		mListController.addFooterView(inflateFooterView());
		inflateBottom();
		mListController.setEnabled(false);
		refreshIfNeed();
	}

	private void inflateBottom() {
		// The list controller's root must be a RelativeLayout for the bottom bar's
		// ALIGN_PARENT_BOTTOM rule; any other root fails the cast.
		RelativeLayout root = (RelativeLayout) mListController.getRootView();
		View bottom = View.inflate(getActivity(), R.layout.recipe_bottom, null);
		// Full width, 50dp tall, pinned to the bottom of the root.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(getContext(), 50));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom.findViewById(R.id.add_work).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putInt("key_type", 2);
				args.putSerializable("key_recipe", mItemRecipe);
				FragmentContainerActivity.startFragment(RecipeDetailFragment.this,
						AddPostWorkFragment.class.getName(),
						args);
			}
		});
		root.addView(bottom, params);
		bottom.findViewById(R.id.buy_material).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				// Passed as a long; RecipeOrderFragment reads this key with getLong.
				args.putLong(RecipeOrderFragment.ARG_KEY_RECIPE_ID, mItemRecipe.reid);
				FragmentContainerActivity.startFragment(RecipeDetailFragment.this, RecipeOrderFragment.class.getName(), args);
			}
		});
	}

	private View inflateHeaderView() {
		Context context = getActivity();
		View ret = View.inflate(context, R.layout.recipe_header, null);
		ImageView recipePic = (ImageView) ret.findViewById(R.id.recipe_pic);
		TextView recipeInfo = (TextView) ret.findViewById(R.id.recipe_info);
		TextView recipeTitle = (TextView) ret.findViewById(R.id.recipe_title);
		TextView proposal = (TextView) ret.findViewById(R.id.proposal);
		mRecipeMaterialView = (RecipeMaterialView) ret.findViewById(R.id.recipe_material);
		// The picture's parent and the picture itself both get screen width with a 4:5 height; a
		// 1080px wide screen gives 864px high.
		ViewGroup.LayoutParams params = ((View) recipePic.getParent()).getLayoutParams();
		params.width = Utils.getScreenWidth(context);
		params.height = params.width * 4 / 5;
		params = recipePic.getLayoutParams();
		params.width = Utils.getScreenWidth(context);
		params.height = params.width * 4 / 5;
		// Only the first picture is loaded, with a placeholder shown while loading and exact
		// scaling.
		if (mItemRecipe.pics != null && mItemRecipe.pics.length > 0) {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageOnLoading(R.drawable.img_default);
			builder.imageScaleType(ImageScaleType.EXACTLY);
			ImageLoader.getInstance()
			           .displayImage(ApiUrls.getFileUrl(mItemRecipe.pics[0]), recipePic,
					           builder.build());
		}
		recipePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A recipe without pictures has none to show.
				if (mItemRecipe.pics == null || mItemRecipe.pics.length == 0) {
					return;
				}
				Bundle args = new Bundle();
				// All picture ids are turned into URLs; the cast works because getPhotoUrls
				// returns an ArrayList.
				args.putSerializable("url_list", (Serializable) getPhotoUrls(mItemRecipe.pics));
				FragmentContainerActivity.startFragment(getActivity(),
						PhotoViewFragment.class.getName(),
						args);
			}
		});
		recipeInfo.setText(mItemRecipe.info);
		recipeTitle.setText(mItemRecipe.title);
		proposal.setText(mItemRecipe.propose);
		return ret;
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

	private View inflateFooterView() {
		View ret = View.inflate(getActivity(), R.layout.recipe_footer, null);
		((TextView) ret.findViewById(R.id.com_count)).setText("评论（" + mItemRecipe.com_count + "）");
		ret.findViewById(R.id.all_com).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putInt("comment_type", CommentListFragment.TYPE_RECIPE);
				args.putLong("type_id", mItemRecipe.reid);
				FragmentContainerActivity.startFragment(RecipeDetailFragment.this,
						CommentListFragment.class.getName(),
						args);
			}
		});
		final TopCommentsView commentsView = (TopCommentsView) ret.findViewById(R.id.top_comments);
		Map<String, Object> params = new HashMap<>();
		params.put("reid", "" + mItemRecipe.reid);
		// Two independent requests fill the top comments and top works views whenever each
		// returns; a failure leaves that view without data.
		sendRequest(new BaseRequest("http://203.0.113.1:3005/api/recipe/com", params, new BaseCallback<ApiCommentList>() {
			@Override
			public void onSuccess(ApiCommentList result) {
				commentsView.setData(result.getData());
			}

			@Override
			public void onFail() {

			}

			@Override
			public Class getResultClass() {
				return ApiCommentList.class;
			}
		}));
		final TopRecipeWorksView recipeWorksView = (TopRecipeWorksView) ret.findViewById(R.id.recipe_works);
		// The parameter map is reused, so it is cleared and refilled with the same reid.
		params.clear();
		params.put("reid", "" + mItemRecipe.reid);
		sendRequest(new BaseRequest("http://203.0.113.1:3005/api/works/list", params, new BaseCallback<ApiWorkList>() {
			@Override
			public void onSuccess(ApiWorkList result) {
				recipeWorksView.setData(result.getData());
			}

			@Override
			public void onFail() {

			}

			@Override
			public Class getResultClass() {
				return ApiWorkList.class;
			}
		}));

		ret.findViewById(R.id.more_works).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				// The recipe id is passed as a long under "key_recipe_id".
				args.putLong("key_recipe_id", mItemRecipe.reid);
				FragmentContainerActivity.startFragment(RecipeDetailFragment.this, WorkListFragment.class.getName(), args);
			}
		});
		return ret;
	}
}
