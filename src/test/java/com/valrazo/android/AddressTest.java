package com.valrazo.android;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.core.FragmentContainerActivity;
import com.google.gson.JsonObject;
import com.valrazo.R;
import com.valrazo.android.activity.SettingActivity;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** My addresses from the settings; add, edit and delete. */
public class AddressTest extends AppTest {

    private FragmentContainerActivity list;

    /** Settings → 收货地址, as user 1, once the list shows its 2 rows. */
    private RecyclerView openAddresses() {
        loginAs(1);
        Activity caller = show(Activity.class, null);
        SettingActivity.launch(caller);
        SettingActivity settings = follow(caller);
        click(settings.findViewById(R.id.address));
        list = follow(settings);
        return rows(2);
    }

    /** Waits until the list holds the rows (and the load-more footer) and lays it out. */
    private RecyclerView rows(int rows) {
        RecyclerView view = (RecyclerView) list.findViewById(R.id.list);
        waitUntil(() -> view.getAdapter().getItemCount() == rows + 1);
        return layout(view, 1600);
    }

    /** Pulls the list down to refresh it, and waits until it shows the text. */
    private void refreshShows(String text) {
        ((PtrFrameLayout) list.findViewById(R.id.ptr_frame)).autoRefresh();
        waitFor(list, text);
    }

    /** Types the form's fields (null keeps them) and confirms; success closes the form. */
    private static void submit(FragmentContainerActivity form, String name, String phone) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        if (phone != null) {
            ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
            ((EditText) form.findViewById(R.id.et_mail)).setText("310000");
            ((EditText) form.findViewById(R.id.et_address)).setText("杭州市西湖区文三路1号");
        }
        click(form.findViewById(R.id.ll_confirm));
        waitUntil(form::isFinishing);
    }

    @Test
    public void myAddressesFromSettingsAndAddOne() {
        RecyclerView rows = openAddresses();
        View first = rows.getChildAt(0);
        assertEquals("李小厨", text(first, R.id.tv_name));
        assertEquals("13800000001", text(first, R.id.tv_phone));
        assertEquals(ADDRESS, text(first, R.id.tv_address));
        assertEquals("李小厨(公司)", text(rows.getChildAt(1), R.id.tv_name));

        click(list.findViewById(R.id.ll_add_address));
        submit(AppTest.<FragmentContainerActivity>follow(list), "王五", "13900000009");
        JsonObject added = TestBackend.store().find("addresses", "name", "王五");
        assertEquals("13900000009", added.get("tel").getAsString());
        assertEquals(1, added.get("uid").getAsLong());
        refreshShows("杭州市西湖区文三路1号");
    }

    @Test
    public void formLeftBeforeTheSaveAnswers() {
        openAddresses();
        click(list.findViewById(R.id.ll_add_address));
        FragmentContainerActivity form = follow(list);
        ((EditText) form.findViewById(R.id.et_name)).setText("王五");
        // the form is left before the main looper runs again, so before the save's answer can arrive
        form.findViewById(R.id.ll_confirm).performClick();
        leave(form);
        waitUntil(AppTest::repliesDelivered);
        assertEquals(1, TestBackend.store().find("addresses", "name", "王五").get("uid").getAsLong());
    }

    @Test
    public void editAddress() {
        RecyclerView rows = openAddresses();
        click(rows.getChildAt(1).findViewById(R.id.tv_edit));
        FragmentContainerActivity form = follow(list);
        assertEquals("上海市徐汇区漕溪北路18号10楼", ((EditText) form.findViewById(R.id.et_address)).getText().toString());
        submit(form, "李小厨(新公司)", null);
        assertEquals("李小厨(新公司)", TestBackend.store().find("addresses", "aid", 2).get("name").getAsString());
        refreshShows("李小厨(新公司)");
    }

    @Test
    public void deleteAddress() {
        RecyclerView rows = openAddresses();
        click(rows.getChildAt(0).findViewById(R.id.tv_delete));
        rows = rows(1);
        assertEquals("李小厨(公司)", text(rows.getChildAt(0), R.id.tv_name));
        assertNull(TestBackend.store().find("addresses", "aid", 1));
        // Already gone on the server: the row stays and a toast says so.
        TestBackend.store().rows("addresses").clear();
        click(rows.getChildAt(0).findViewById(R.id.tv_delete));
        waitToast("删除失败!");
        assertEquals(2, rows.getAdapter().getItemCount());
    }
}
