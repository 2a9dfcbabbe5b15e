package com.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.valrazo.R;

/**
 * Hosts one fragment, given by class name and arguments in the starting intent. The fragment
 * draws its own action bar (BaseFragment), so this activity adds none. The fragment inflates its
 * views with this activity as their context, which row views rely on when they cast
 * getContext() to Activity or FragmentContainerActivity.
 */
public class FragmentContainerActivity extends BaseActivity {
    private static final String EXTRA_FRAGMENT = "fragment_name";
    private static final String EXTRA_ARGS = "fragment_args";

    private Fragment mFragment;

    public static void startFragment(Activity activity, String fragmentName, Bundle args) {
        activity.startActivity(buildIntent(activity, fragmentName, args));
    }

    public static void startFragment(Fragment fragment, String fragmentName, Bundle args) {
        fragment.startActivity(buildIntent(fragment.getActivity(), fragmentName, args));
    }

    /**
     * The result comes back to the activity's onActivityResult; when that activity is a
     * FragmentContainerActivity it hands it on to its fragment.
     */
    public static void startFragmentForResult(Activity activity, String fragmentName, Bundle args, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, fragmentName, args), requestCode);
    }

    private static Intent buildIntent(Context context, String fragmentName, Bundle args) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentName);
        intent.putExtra(EXTRA_ARGS, args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        FragmentManager fm = getSupportFragmentManager();
        // After a re-creation the fragment manager has already restored the fragment.
        mFragment = fm.findFragmentById(R.id.fragment_container);
        if (mFragment == null) {
            mFragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT),
                    getIntent().getBundleExtra(EXTRA_ARGS));
            fm.beginTransaction().add(R.id.fragment_container, mFragment).commit();
        }
    }

    /**
     * Hands the intent back to the starter and closes. The code is 0 (RESULT_CANCELED), the
     * value ConfirmOrderFragment.onActivityResult accepts together with the "item_address" extra.
     */
    public void onBackResultFragment(Intent data) {
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests the fragment started itself carry its index in the upper 16 bits and were
        // delivered by super; those started through this activity (startFragmentForResult with
        // getActivity() or a view's context) are handed to the fragment here.
        if ((requestCode >> 16) == 0 && mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mFragment instanceof BaseFragment && ((BaseFragment) mFragment).handleBack()) {
            return;
        }
        super.onBackPressed();
    }
}
