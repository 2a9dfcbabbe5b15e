package com.core;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;

import com.valrazo.R;

/**
 * The support library's FragmentTabHost, for layouts whose TabWidget has the app id R.id.tabs
 * (BaseMainActivity looks it up so). TabHost only fills the widget with id android:id/tabs, so
 * setup gives the R.id.tabs widget that id first; callers must look it up before setup. The
 * layout also needs an empty FrameLayout android:id/tabcontent, and the container passed to
 * setup inside this view.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        View tabs = findViewById(R.id.tabs);
        if (tabs != null) {
            tabs.setId(android.R.id.tabs);
        }
        super.setup(context, manager, containerId);
    }
}
