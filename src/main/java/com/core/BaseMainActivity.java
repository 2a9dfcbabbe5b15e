/*
 * Hosts a tab bar of fragments, one for each TabInfo returned by the subclass's initTabs, which
 * must return at least two. onCreate sets TAB_COUNT and sizes the saved-state array from that
 * list. initViews then sets up the FragmentTabHost, adds each tab with an icon indicator, and
 * listens for tab changes to swap each icon between its normal and pressed drawable. Two Runnables
 * share mSaveStateArray, indexed by tab position: one saves the state of non-current tab fragments
 * and removes them, and the other re-adds them hidden with that state applied. updateNewCount
 * shows an unread badge on a tab's indicator.
 */
package com.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.valrazo.R;

import java.util.ArrayList;

/**
 * <p>主Activity,提供以Fragment Tab的方式形式管理源码
 */
public abstract class BaseMainActivity extends BaseActivity implements
		TabHost.OnTabChangeListener {
	public static final boolean DEBUG = true;

	private ArrayList<TabInfo> tabInfoList;
	private FragmentTabHost mTabHost;

	protected TabWidget mTabWidget;
	private LayoutInflater mInflater;
	private Context mContext;
	private FragmentManager mFragmentManager;

	public static final int MSG_GC = 99;
	public static final String TAG = "BaseMainActivity";

	/**
	 * The default of 4 is replaced in onCreate by the number of tabs.
	 */
	private int TAB_COUNT = 4;
	private int initId;

	/**
	 * One slot a tab, sized in onCreate once TAB_COUNT is set from the tab list.
	 */
	private Fragment.SavedState[] mSaveStateArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_main);
		tabInfoList = initTabs();
		// A null list or fewer than two tabs stops startup with a RuntimeException.
		if(tabInfoList == null || tabInfoList.size() < 2){
			throw new RuntimeException("BaseMainActivity Should init at least two tab info!");
		}
		TAB_COUNT = tabInfoList.size();
		mSaveStateArray = new Fragment.SavedState[TAB_COUNT];
		initViews();
		mFragmentManager = getSupportFragmentManager();
		mContext = this;
	}

	private void initViews() {
		mTabWidget = (TabWidget) findViewById(R.id.tabs);
		mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
		mInflater = LayoutInflater.from(this);
		// setup must run before addTab. It binds the tab host to the fragment manager and to the
		// container that shows tab fragments.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		//初始化tab的样式
		initTabWidget(mTabWidget);
		for (TabInfo tabInfo : tabInfoList) {
			mTabHost.addTab(
					mTabHost.newTabSpec(tabInfo.tag).setIndicator(
							getWidgetView(tabInfo)),
					tabInfo.aClass, null);
		}
		mTabHost.setOnTabChangedListener(this);
		updateWidgetView();
	}

	public void initTabWidget(TabWidget tabWidget) {
		tabWidget.setDividerDrawable(null);
	}

	private View getWidgetView(TabInfo tabInfo) {
		// Each indicator is inflated fresh, tagged with its tab's tag and given the normal icon.
		// updateWidgetView then marks the current tab.
		View view = mInflater.inflate(R.layout.module_main_layout, null);
		view.setTag(tabInfo.tag);
		((ImageView) view.findViewById(R.id.navi_icon))
				.setImageResource(tabInfo.normalDrawable);
		return view;
	}

	private void updateWidgetView() {
		// Pairs widget child i with tabInfoList entry i, so the children must stay in list order.
		for (int i = 0; i < TAB_COUNT; i++) {
			ImageView imageView = (ImageView) mTabWidget.getChildAt(i)
					.findViewById(R.id.navi_icon);
			if (imageView != null) {
				if (mTabHost.getCurrentTab() == i) {
					imageView.setImageResource(tabInfoList.get(i).pressedDrawable);
				} else {
					imageView.setImageResource(tabInfoList.get(i).normalDrawable);
				}
			}
		}
	}

	private void clear(Fragment.SavedState[] saveStateArray) {
		for (int i = 0; i < saveStateArray.length; i++) {
			saveStateArray[i] = null;
		}
	}

	public static class TabInfo {
		public final Class aClass;
		public final String tag;
		public int normalDrawable;
		public int pressedDrawable;

		public TabInfo(String tag, Class aClass, int normalDrawable,
				int pressedDrawable) {
			this.aClass = aClass;
			this.tag = tag;
			this.normalDrawable = normalDrawable;
			this.pressedDrawable = pressedDrawable;
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		updateWidgetView();
	}

	protected void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	public abstract ArrayList<TabInfo> initTabs();

	Runnable restoreFragmentStateRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i("TEST", "start restoreFragmentStateRunnable ...");
			if (mFragmentManager == null) {
				mFragmentManager = getSupportFragmentManager();
			}
			FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			boolean isAdded = false;
			for (int i = 0; i < TAB_COUNT; i++) {
				// The current tab is skipped, and only tabs with a stored state are rebuilt. Each
				// slot is cleared once used, so a state is applied only once.
				if (i != mTabHost.getCurrentTab()
						&& mSaveStateArray[i] != null) {
					Log.i("TEST", "in restoreFragmentStateRunnable i=" + i);
					Fragment f = Fragment.instantiate(mContext,
							tabInfoList.get(i).aClass.getName(), null);
                    f.setInitialSavedState(mSaveStateArray[i]);
					mSaveStateArray[i] = null;
					isAdded = true;
					fragmentTransaction.add(R.id.realtabcontent, f,
							tabInfoList.get(i).tag);
					// Added hidden so it does not show over the current tab's fragment.
					fragmentTransaction.hide(f);
				}
			}
			if (isAdded) {
				// commitAllowingStateLoss lets this run even after the activity state was saved,
				// and executePendingTransactions applies it at once.
				fragmentTransaction.commitAllowingStateLoss();
				mFragmentManager.executePendingTransactions();
				Log.i("TEST", "end restoreFragmentStateRunnable ...");
			}
		}
	};

	Runnable saveFragmentStateRunnable = new Runnable() {
		@Override
		public void run() {
			if (mFragmentManager == null) {
				mFragmentManager = getSupportFragmentManager();
			}
			FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			for (int i = 0; i < TAB_COUNT; i++) {
				// Each non-current tab with an attached fragment has its state saved into its slot
				// and is then removed. The state is kept for restoreFragmentStateRunnable.
				if (i != mTabHost.getCurrentTab()) {
					Fragment f = mFragmentManager.findFragmentByTag(tabInfoList.get(i).tag);
					if (f != null) {
						mSaveStateArray[i] = mFragmentManager
								.saveFragmentInstanceState(f);
						fragmentTransaction.remove(f);
					}
				}
			}
			try {
				fragmentTransaction.commitAllowingStateLoss();
				mFragmentManager.executePendingTransactions();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("TEST", "end saveFragmentStateRunnable ...");
		}
	};

	public void updateNewCount(int position, int newCount) {
		TextView unReadView = (TextView) mTabWidget.getChildAt(position).findViewById(R.id.unread_count);
        // A negative count shows empty text, but the badge stays visible. Zero hides the badge,
        // and 3 shows "3".
        if(newCount<0){
            unReadView.setText("");
        }else {
            unReadView.setText(String.valueOf(newCount));
        }
        if (newCount!=0)
            unReadView.setVisibility(View.VISIBLE);
        else
        unReadView.setVisibility(View.GONE);
	}

	/**
	 * Looks the fragment up by the current tab's tag, so it returns null if that fragment is not
	 * attached yet.
	 */
	public Fragment getCurrentFragment(){
		return getSupportFragmentManager().
				findFragmentByTag(tabInfoList.get(mTabHost.getCurrentTab()).tag);
	}
}
