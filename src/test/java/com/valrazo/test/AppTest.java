package com.valrazo.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.core.FragmentContainerActivity;

import com.core.utils.PrefUtils;
import com.google.gson.JsonObject;
import com.valrazo.android.ValrazoApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stub backend runs (and is reseeded before each test) before
 * Robolectric creates ValrazoApplication from the manifest, so the app's start-up requests reach it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Before
    public void resetBackend() {
        TestBackend.reset();
    }

    /** Lets ToastManager's queue (one toast a second) drain, so no text is left queued for the next test. */
    @After
    public void drainToasts() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for a moment: what is due now and shortly after runs. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /** Taps a view and lets what it posts run. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Builds and shows the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started");
        }
        try {
            Class<A> cls = (Class<A>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a fragment screen through FragmentContainerActivity.startFragment, as the app's callers do. */
    public static FragmentContainerActivity openFragment(Class<? extends Fragment> fragment, Bundle args) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentContainerActivity.startFragment(caller, fragment.getName(), args);
        FragmentContainerActivity host = follow(caller);
        idle();
        return host;
    }

    /** The fragment a FragmentContainerActivity hosts. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F hosted(FragmentContainerActivity host) {
        return (F) host.getSupportFragmentManager().findFragmentById(com.valrazo.R.id.fragment_container);
    }

    /** Logs in as a seeded user the way UserManager stores a login. */
    public static void loginAs(long uid) {
        JsonObject user = TestBackend.store().user(uid);
        ValrazoApplication app = ValrazoApplication.getInstance();
        PrefUtils.putLong(app, "user_id", uid);
        PrefUtils.putString(app, "user_token", user.get("token").getAsString());
    }
}
