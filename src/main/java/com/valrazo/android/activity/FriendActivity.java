/*
 * Shows two fragments for one user, FansFragment and FollersFragment, behind a two-button radio
 * group in the action bar. launch passes the starting Class tag and the user id as intent extras.
 * onCreate builds both fragments up front, stores them keyed by class, and then calls
 * onCheckedChanged itself to pick the starting tab. Each tab change restyles both buttons and
 * calls switchFragment, which hides the old fragment and shows, attaches or adds the new one.
 * currentTag names the visible fragment; switchFragment reads it to find the old fragment before
 * it overwrites it.
 */
package com.valrazo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.core.BaseActivity;
import com.valrazo.R;
import com.valrazo.android.fragment.FansFragment;
import com.valrazo.android.fragment.FollersFragment;

import java.util.HashMap;
import java.util.Map;

public class FriendActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * This is only a default, because onCreate always overwrites it with the "tag" extra.
     */
    private Class currentTag = FansFragment.class;
    /**
     * Holds the instances built in onCreate. They are used only when the FragmentManager has no
     * fragment under the matching tag yet.
     */
    private Map<Class, Fragment> fragments = new HashMap<Class, Fragment>();
    private RadioButton actionLeft;
    private RadioButton actionRight;

    /**
     * The Class goes in as a Serializable extra, which Class supports. Any class other than
     * FansFragment opens the right-hand tab.
     */
    public static void launch(Context context, Class fragmentTag, String userId) {
        Intent intent = new Intent();
        intent.setClass(context, FriendActivity.class);
        intent.putExtra("tag", fragmentTag);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        Intent intent = getIntent();
        // If the extra is missing this is null, and since null != FansFragment.class the right tab
        // is chosen below.
        currentTag = (Class) intent.getSerializableExtra("tag");
        String userId = intent.getStringExtra("userId");
        findViewById(R.id.action_back).setOnClickListener(this);
        actionLeft = (RadioButton) findViewById(R.id.action_bar_left);
        actionRight = (RadioButton) findViewById(R.id.action_bar_right);
        ((RadioGroup) findViewById(R.id.action_bar_groupbtn)).setOnCheckedChangeListener(this);
        fragments.put(FansFragment.class, FansFragment.actoinInstance(this, userId));
        fragments.put(FollersFragment.class, FollersFragment.actoinInstance(this, userId));
        // The left tab is the default; any other starting tag, null included, selects the right
        // tab.
        int checkedId = R.id.action_bar_left;
        if (currentTag != FansFragment.class) {
            checkedId = R.id.action_bar_right;
        }
        // The listener is called directly, so the button styling and the fragment follow
        // checkedId. The RadioGroup's own checked state is not changed here and stays as the
        // layout sets it.
        onCheckedChanged((RadioGroup) findViewById(R.id.action_bar_groupbtn), checkedId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
        }
    }

    /**
     * Example of a first switch from fans to followers: fans is added and not detached, so a
     * transaction hides it. Followers has not been added yet, so it is added under its tag, and
     * currentTag becomes FollersFragment.class. Switching back finds fans hidden and shows it
     * again.
     */
    private void switchFragment(Class fragmentTag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment newContent = getFragment(fragmentTag);
        Fragment oldContent = getFragment(currentTag);
        // When the tab that is already current is picked again, the old fragment is not hidden, so
        // a fragment is never hidden and then shown in the same switch.
        boolean isSameFragment = fragmentTag == currentTag;
        if (!isSameFragment && oldContent != null && oldContent.isAdded()) {
            if (!oldContent.isDetached()) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(oldContent);
                // commitAllowingStateLoss lets the switch commit even after the activity has saved
                // its state; the change may then be missing if that state is restored.
                transaction.commitAllowingStateLoss();
            }
        }
        if (newContent != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            // The checks run in order: detached, then hidden, then not yet added. A fragment that
            // is already added and visible gets an empty transaction.
            if (newContent.isDetached()) {
                transaction.attach(newContent);
            } else if (newContent.isHidden()) {
                transaction.show(newContent);
            } else if (!newContent.isAdded()) {
                // The tag is String.valueOf(Class), for example "class
                // com.valrazo.android.fragment.FansFragment". It must match the lookup in
                // getFragment.
                transaction.add(R.id.fragment_content, newContent, String.valueOf(fragmentTag));
            }
            transaction.commitAllowingStateLoss();
        }
        currentTag = fragmentTag;
    }

    /**
     * The FragmentManager's instance found by tag comes first, so a fragment already in the
     * manager is used instead of the map's copy. The map is the fallback; for a null class both
     * lookups miss and null is returned.
     */
    private Fragment getFragment(Class fragmentId) {
        String fragmentTag = String.valueOf(fragmentId);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = fragments.get(fragmentId);
        }
        return fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.action_bar_left) {
            // setBackground exists only from JELLY_BEAN (API 16); older devices use
            // setBackgroundDrawable. Passing null removes the highlight from the unselected
            // button.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                actionRight.setBackground(null);
            } else {
                actionRight.setBackgroundDrawable(null);
            }
            actionRight.setTextColor(getResources().getColor(R.color.white));
            // The selected button gets the yellow background and the main text color, and the
            // other one gets white text with no background.
            actionLeft.setBackgroundResource(R.drawable.bg_yellow);
            actionLeft.setTextColor(getResources().getColor(R.color.main));
            switchFragment(FansFragment.class);
        } else if (checkedId == R.id.action_bar_right) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                actionLeft.setBackground(null);
            } else {
                actionLeft.setBackgroundDrawable(null);
            }
            actionLeft.setTextColor(getResources().getColor(R.color.white));
            actionRight.setBackgroundResource(R.drawable.bg_yellow);
            actionRight.setTextColor(getResources().getColor(R.color.main));
            switchFragment(FollersFragment.class);
        }
    }
}
