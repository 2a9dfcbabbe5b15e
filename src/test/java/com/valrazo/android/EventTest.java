package com.valrazo.android;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.core.FragmentContainerActivity;
import com.core.utils.PrefUtils;
import com.google.gson.JsonObject;
import com.valrazo.R;
import com.valrazo.android.activity.LoginActivity;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.fragment.ActivityDetailFragment;
import com.valrazo.android.fragment.MainPartyFragment;
import com.valrazo.stub.Store;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static com.valrazo.android.CartTest.waitToast;
import static com.valrazo.android.ShopTest.find;
import static com.valrazo.android.ShopTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** I1, I2: the 食遇 events, searching them, an event's detail and joining it. */
public class EventTest extends AppTest {

    @Test
    public void eventsListAndSearch() throws Exception {
        final MainActivity home = events();
        waitFor(home, "家常菜私房聚会");
        EditText search = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainPartyFragment) {
                search = (EditText) f.getView().findViewById(R.id.search_text);
            }
        }
        search.setText("烘焙");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        stepUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(home, "家常菜私房聚会") == null;
            }
        });
        assertNotNull(find(home, "周末烘焙体验课"));
    }

    @Test
    public void joiningAnEventOrdersIt() {
        MainActivity home = events();
        click((View) waitFor(home, "周末烘焙体验课").getParent());
        FragmentContainerActivity detail = follow(home);
        assertTrue(hosted(detail) instanceof ActivityDetailFragment);
        assertNotNull(find(detail, "北京市朝阳区三里屯路19号"));
        assertNotNull(find(detail, "￥ 199.00"));
        click(detail.findViewById(R.id.btn_join));
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        PayTest.login(1);
        click(detail.findViewById(R.id.btn_join));
        FragmentContainerActivity confirm = follow(detail);
        waitFor(confirm, "周末烘焙体验课");
        assertNotNull(find(confirm, "规格: 199.00元/人次"));
        assertNotNull(find(confirm, "合计:￥199.00元"));
        PayTest.chooseAddress(confirm);
        click(confirm.findViewById(R.id.ll_pay));
        waitToast("支付失败");
        List<JsonObject> orders = TestBackend.store().rows("orders");
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals(0, Store.num(order, "status"));
        assertEquals(1, Store.num(order.getAsJsonArray("items").get(0).getAsJsonObject(), "acid"));
    }

    /**
     * Runs the main looper a few tasks per 10 ms of clock until the condition holds, and 3 s
     * more: a refresh of a filled list scrolls the pull-to-refresh header by re-posting itself at
     * once, which idling a paused looper never gets past.
     */
    private static void stepUntil(Callable<Boolean> condition) throws Exception {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        for (int after = 300; after > 0; ) {
            if (condition.call()) {
                after--;
            } else {
                assertTrue("condition not met in time", System.currentTimeMillis() < end);
                Thread.sleep(5);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int i = 0; i < 20 && !main.isIdle(); i++) {
                main.runOneTask();
            }
        }
    }

    /** Home, then the 食遇 tab. */
    private static MainActivity events() {
        PrefUtils.putBoolean(ValrazoApplication.getInstance(), "show_guide", false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(find(home, "食遇"));
        waitFor(home, "周末烘焙体验课");
        return home;
    }
}
