package com.valrazo.android;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.valrazo.android.activity.GuideActivity;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.activity.WelcomeActivity;
import com.valrazo.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void firstRunShowsGuideThenWelcomeAndHomeTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity home = second.get();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = findList(home);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
            }
        });
    }

    static RecyclerView findList(MainActivity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.valrazo.android.fragment.MainFoodFragment && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(com.valrazo.R.id.list);
            }
        }
        return null;
    }
}
