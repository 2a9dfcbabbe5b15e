package com.valrazo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.core.BaseActivity;
import com.valrazo.R;
import com.valrazo.android.fragment.CollectRecipeFragmrnt;
import com.valrazo.android.fragment.CollectShowFragment;

/**
 * 我的收藏: the collected recipes and the collected shows as two tabs in the title bar, styled like
 * FriendActivity. Each tab's fragment is added on its first selection and then only hidden and
 * shown, so it keeps its list.
 */
public class CollectActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioButton actionLeft;
    private RadioButton actionRight;

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CollectActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionLeft = (RadioButton) findViewById(R.id.action_bar_left);
        actionRight = (RadioButton) findViewById(R.id.action_bar_right);
        RadioGroup group = (RadioGroup) findViewById(R.id.action_bar_groupbtn);
        group.setOnCheckedChangeListener(this);
        // As in FriendActivity, the recipe tab is styled and shown by calling the listener
        // directly; the RadioGroup itself stays unchecked.
        onCheckedChanged(group, R.id.action_bar_left);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean left = checkedId == R.id.action_bar_left;
        RadioButton on = left ? actionLeft : actionRight;
        RadioButton off = left ? actionRight : actionLeft;
        off.setBackgroundResource(0);
        off.setTextColor(getResources().getColor(R.color.white));
        on.setBackgroundResource(R.drawable.bg_yellow);
        on.setTextColor(getResources().getColor(R.color.main));
        showTab(left ? 0 : 1);
    }

    /**
     * Shows tab 0 (recipes) or 1 (shows) and hides the other. The fragments are found by their
     * tags, so those the system restored are reused rather than added again.
     */
    private void showTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < 2; i++) {
            Fragment fragment = fm.findFragmentByTag("tab" + i);
            if (i != index) {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            } else if (fragment != null) {
                transaction.show(fragment);
            } else {
                fragment = i == 0 ? CollectRecipeFragmrnt.actoinInstance(this) : CollectShowFragment.actoinInstance(this);
                transaction.add(R.id.fragment_content, fragment, "tab" + i);
            }
        }
        // Committed at once, so a quick second tap already finds the fragment added.
        transaction.commitNowAllowingStateLoss();
    }
}
