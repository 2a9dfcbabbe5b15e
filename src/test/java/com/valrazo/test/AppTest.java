package com.valrazo.test;

import android.os.Looper;

import com.core.utils.PrefUtils;
import com.google.gson.JsonObject;
import com.valrazo.android.ValrazoApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** Logs in as a seeded user the way UserManager stores a login. */
    public static void loginAs(long uid) {
        JsonObject user = TestBackend.store().user(uid);
        ValrazoApplication app = ValrazoApplication.getInstance();
        PrefUtils.putLong(app, "user_id", uid);
        PrefUtils.putString(app, "user_token", user.get("token").getAsString());
    }
}
