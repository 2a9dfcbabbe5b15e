package com.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every activity of the app. It keeps the live activities in a static list, so that
 * finishAll can close them all, e.g. at logout.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Added in onCreate and removed in onDestroy.
     */
    private static final List<Activity> sActivities = new ArrayList<Activity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        sActivities.remove(this);
        super.onDestroy();
    }

    protected void launch(Class<? extends Activity> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Finishes every live activity. They leave the list in their own onDestroy, so a copy is
     * walked.
     */
    public static void finishAll() {
        for (Activity activity : new ArrayList<Activity>(sActivities)) {
            activity.finish();
        }
    }
}
