/*
 * Shows one ItemShop passed as a serializable argument: a pager of its pictures, title, regular
 * and promotion prices, description, specs, freight and comment count. mItemShop must be set in
 * onCreate before initViews runs, because updateGoodInfo and updateTopComments both read it.
 * onViewCreated then sets the title and a cart button. Every purchase action first checks the
 * login state and opens LoginActivity when the user is not logged in. Otherwise it opens the shop
 * cart, adds an order, or moves to order confirmation. Prices arrive as integer hundredths and are
 * shown with two decimals.
 */
package com.valrazo.android.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.core.utils.ToastManager;
import com.core.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.activity.LoginActivity;
import com.valrazo.android.cache.RecipeOrderManager;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.model.ItemShop;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.view.HackyViewPager;
import com.valrazo.android.view.TopCommentsView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsDetailFragment extends BaseValrazoFragment {

    /**
     * Argument key under which callers must put the ItemShop.
     */
    public static final String ARG_KEY_GOOD = "key_good";

    private ItemShop mItemShop;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments holding an ItemShop. Without them mItemShop is null, and updateGoodInfo
        // throws when it reads the pictures.
        mItemShop = (ItemShop) getArguments().getSerializable(ARG_KEY_GOOD);
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        View ret = inflater.inflate(R.layout.good_detial, null);
        updateGoodInfo(ret);
        updateTopComments(ret);
        return ret;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("食材");
        // When logged in, this opens ShopCartFragment with key_type 2. Otherwise it starts
        // LoginActivity with request code 2.
        addExtraButton(R.drawable.shopchart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLogined()) {
                    Bundle args = new Bundle();
                    args.putInt("key_type", 2);
                    FragmentContainerActivity.startFragment(getActivity(),
                            ShopCartFragment.class.getName(), args);
                } else {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class),
                            2);
                }
            }
        });
    }

    /**
     * Kept as fields because each page's click handler reads the pager's current item.
     */
    HackyViewPager viewPager;
    SamplePagerAdapter mDapter;

    private void updateGoodInfo(View root) {
        viewPager = (HackyViewPager) root.findViewById(R.id.view_pager);
        mDapter = new SamplePagerAdapter();
        mDapter.setData(getPhotoUrls(mItemShop.getPics()));
        viewPager.setAdapter(mDapter);
        {
            // Sizes both the pager's parent and the pager to screen width with a 5:4
            // width-to-height ratio. Integer math applies: a width of 1080 px gives a height of
            // 864 px.
            ViewGroup.LayoutParams params = ((View) viewPager.getParent()).getLayoutParams();
            params.width = Utils.getScreenWidth(getActivity());
            params.height = params.width * 4 / 5;
            params = viewPager.getLayoutParams();
            params.width = Utils.getScreenWidth(getActivity());
            params.height = params.width * 4 / 5;
        }
        {
            TextView tvTitle = (TextView) root.findViewById(R.id.tv_title);
            TextView tvPrice = (TextView) root.findViewById(R.id.tv_price);
            TextView tvDesc = (TextView) root.findViewById(R.id.tv_desc);
            TextView tvBrand = (TextView) root.findViewById(R.id.tv_brand);
            TextView tvNorms = (TextView) root.findViewById(R.id.tv_norms);
            TextView tvAddress = (TextView) root.findViewById(R.id.tv_address);
            TextView tvPeriod = (TextView) root.findViewById(R.id.tv_period);
            TextView tvCompanyInfo = (TextView) root.findViewById(R.id.tv_company_info);
            TextView tvFreight = (TextView) root.findViewById(R.id.tv_freight);
            TextView tvPromotePrice = (TextView)root.findViewById(R.id.tv_promote_price);
            tvTitle.setText(mItemShop.getTitle());
            // The promotion line appears only when is_promote is 1 and the promotion price is
            // nonzero. In that case the regular price is struck through.
            if(mItemShop.getIs_promote() == 1 && mItemShop.getPromote_price()!=0){
                tvPromotePrice.setVisibility(View.VISIBLE);
                double promote_price = mItemShop.getPromote_price() / 100.0;
                tvPromotePrice.setText("￥ " + String.format("%.2f", promote_price));
                tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            }else{
                tvPromotePrice.setVisibility(View.GONE);
                // Resetting the flags to anti-alias only removes any strike-through left on the
                // paint.
                tvPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            }
            // Divides the hundredths by 100.0. For example, 1999 is shown as "19.99".
            double t_price = mItemShop.getPrice() / 100.0;
            tvPrice.setText("￥ " + String.format("%.2f", t_price));
            tvDesc.setText(mItemShop.getInfo());
            tvBrand.setText(mItemShop.getBrand());
            tvNorms.setText("产品规格:" + mItemShop.getNorms());
            tvAddress.setText("产地:" + mItemShop.getLocal());
            tvPeriod.setText("保质期:" + mItemShop.getPeriod());
            tvCompanyInfo.setText(mItemShop.getCompany_info() + " 上贡");
            tvFreight.setText("运费:" + String.format("%.2f", mItemShop.getFreight() / 100.0));
            // Opens GoodsListFragment filtered by this item's seller id (shid), with the company
            // name as its title.
            tvCompanyInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //进入店家产品列表
                    Bundle args = new Bundle();
                    args.putLong(GoodsListFragment.KEY_SUID, mItemShop.getShid());
                    args.putString(GoodsListFragment.KEY_TITLE, mItemShop.getCompany_info());
                    FragmentContainerActivity.startFragment(getActivity(),
                            GoodsListFragment.class.getName(), args);
                }
            });

            root.findViewById(R.id.buy_material).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!UserManager.getInstance().isLogined()) {
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class),
                                2);
                    } else {
                        if(mItemShop!=null){
                            // On success this opens the shop cart with empty arguments, unlike the
                            // cart button, which passes key_type 2. On failure it shows a toast.
                            RecipeOrderManager.getInstance().addOrder(mItemShop, new BaseCallback<ApiBase>() {
                                @Override
                                public void onSuccess(ApiBase result) {
                                    Bundle args = new Bundle();
                                    FragmentContainerActivity.startFragment(getActivity(),
                                            ShopCartFragment.class.getName(), args);
                                }

                                @Override
                                public void onFail() {
                                    ToastManager.show(getActivity(), "网络错误!");
                                }

                                @Override
                                public Class getResultClass() {
                                    return ApiBase.class;
                                }
                            });
                        }
                    }
                }
            });

            root.findViewById(R.id.add_work).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!UserManager.getInstance().isLogined()) {
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class),
                                2);
                    } else {
                        if(mItemShop!=null){
                            // Raises a zero or negative quantity to 1 on the shared mItemShop
                            // before handing it to ConfirmOrderFragment under "itemshop".
                            if(mItemShop != null && mItemShop.getNum() <= 0){
                                mItemShop.setNum(1);
                            }
                            Bundle args = new Bundle();
                            args.putSerializable("itemshop", mItemShop);
                            FragmentContainerActivity.startFragment(getActivity(),
                                    ConfirmOrderFragment.class.getName(), args);
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps each picture id, in order, to a file URL. An empty list gives an empty pager.
     */
    private List<String> getPhotoUrls(List<Integer> photoIds) {
        ArrayList<String> ret = new ArrayList<>();
        for(int i = 0; i < photoIds.size(); i++) {
            ret.add(ApiUrls.getFileUrl(photoIds.get(i).intValue()));
        }
        return ret;
    }

    /**
     * Builds a fresh ImageView for every page. Pages are not recycled, and destroyItem removes
     * them from the container.
     */
    class SamplePagerAdapter extends PagerAdapter {
        List<String> data = new ArrayList<>();

        public SamplePagerAdapter() {

        }

        public List<String> getData() {
            return data;
        }

        public void setData(List<String> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        public String getItem(int position) {
            return data.get(position);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView photoView = new ImageView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String fileUrl = getItem(position);
			// The view has just been created, so its tag is null and the image is requested every
			// time a page is instantiated.
			if (!fileUrl.equals(photoView.getTag())) {
				photoView.setTag(fileUrl);
				ImageLoader.getInstance().displayImage(fileUrl, photoView, ValrazoApplication.getInstance().getDisplayOptions());
			}
            // The view is added as MATCH_PARENT, and its params are then overridden to the same
            // screen-width, 5:4 size as the pager.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams params = photoView.getLayoutParams();
            params.width = Utils.getScreenWidth(getActivity());
            params.height = params.width * 4 / 5;
            // A tap opens PhotoViewFragment with the full URL list and the pager's current index,
            // so the viewer starts on the photo the user touched.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args1 = new Bundle();
                    args1.putSerializable("url_list",
                            (Serializable) getPhotoUrls(mItemShop.getPics()));
                    args1.putSerializable("url_index",
                            viewPager.getCurrentItem());
                    FragmentContainerActivity.startFragment(getActivity(),
                            PhotoViewFragment.class.getName(), args1);
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough here.
            return view == object;
        }
    }

    private void updateTopComments(View root) {
        TextView tvCommentCount = ((TextView) root.findViewById(R.id.com_count_extra));
        // Formats the comment count into the f_com_count string resource.
        tvCommentCount.setText(getContext().getString(R.string.f_com_count, mItemShop.getCom_count()));
        TopCommentsView topCommentsView = (TopCommentsView)root.findViewById(R.id.top_comments);
    }
}
