/*
 * Drives the staff-management screens opened from the mine tab's grid entry. Each test first
 * stores the landlord's mobile number and waits for the list to load. Tests then add, edit,
 * disable, enable or delete a staff member through the UI. Results are checked both on screen and
 * in the shared backend's "staffs" records. Returning to an earlier screen is replayed as a pause
 * and resume, followed by settle(), before that screen's text is read again.
 */
package com.valdetor.house.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import backend.Backend;
import cn.mivorio.house.admin.R;

public class StaffTest extends AppTest {

    private static Activity staffList() {
        // This number is the current landlord's mobile, which the add form must refuse as an app
        // account.
        app().getSharedPreferences("valdetor_user_info", 0).edit().putString("mobile", "13800000001").commit();
        Activity list = WalletTest.grid(WalletTest.mineTab(), "员工管理");
        waitFor(() -> WalletTest.screen(list).contains("王管家"));
        return list;
    }

    /** The screen shown again after the one on top of it closed. */
    private static void back(Activity a) {
        // Pause followed by resume replays the lifecycle of a screen coming back to the front. The
        // list and detail screens are expected to show the updated data after it.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
        settle();
    }

    private static Activity detail(Activity list, int position) {
        ListView rows = WalletTest.list(list, R.id.emp_manager_list);
        // ListView positions count header rows, so the header count is added to reach the data row
        // at this index.
        rows.performItemClick(null, position + rows.getHeaderViewsCount(), position);
        Activity detail = next();
        // The middle section becomes visible only once the staff record has loaded.
        waitFor(() -> detail.findViewById(R.id.emp_detail_middle).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String staff(String id, String key) {
        // Reads one field of the staff record with this id while holding the backend's lock.
        synchronized (backend) {
            return Backend.str(backend.find("staffs", id), key);
        }
    }

    @Test
    public void staffListedAndAdded() {
        Activity list = staffList();
        // Each row is name, four spaces, mobile, then department, four spaces, position.
        assertTrue(WalletTest.screen(list).contains("李维修    13800000002\n维修部    维修员\n王管家    13800000003\n管理部    管家"));
        list.findViewById(R.id.emp_manager_bottom).performClick();
        Activity add = next();
        type(add, R.id.emp_add_name, "赵保洁");
        type(add, R.id.emp_add_phone, "13800000009");
        add.findViewById(R.id.emp_add_prase).performClick();
        type(add, R.id.emp_add_place, "保洁部");
        add.findViewById(R.id.cell_title_sure).performClick();
        waitFor(add::isFinishing);
        back(list);
        // No position was entered, so the second line ends in the four-space separator alone.
        assertTrue(WalletTest.screen(list).contains("赵保洁    13800000009\n保洁部    \n"));
        synchronized (backend) {
            // Exactly one record carries the new mobile as loginCode, so the save did not store a
            // duplicate.
            assertEquals(1, Backend.filter(backend.list("staffs"), r -> "13800000009".equals(Backend.str(r, "loginCode"))).size());
        }
    }

    @Test
    public void addChecksInOrderAndRefusesTheLandlord() {
        Activity list = staffList();
        int staffs = backend.list("staffs").size();
        list.findViewById(R.id.emp_manager_bottom).performClick();
        Activity add = next();
        String[] toasts = {"请输入姓名", "请输入手机号码", "请输入app账号"};
        int[] fields = {R.id.emp_add_name, R.id.emp_add_phone, R.id.emp_add_appid};
        // Each pass saves with the first still-empty field blank, expects that field's toast, then
        // fills it. The name is filled first, then the phone and app account with the landlord's
        // number.
        for (int i = 0; i < 3; i++) {
            add.findViewById(R.id.cell_title_sure).performClick();
            assertEquals(toasts[i], WalletTest.toast());
            type(add, fields[i], i == 0 ? "张房东" : "13800000001");
        }
        add.findViewById(R.id.cell_title_sure).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("13800000001是当前房东，不能添加13800000001成为您的员工",
                ((TextView) prompt.findViewById(R.id.dialog_prompt_content)).getText().toString());
        prompt.findViewById(R.id.dialog_prompt_sure_button).performClick();
        // Confirming the prompt clears the app account field.
        assertEquals("", ((EditText) add.findViewById(R.id.emp_add_appid)).getText().toString());
        settle();
        synchronized (backend) {
            // The staff count is unchanged, because the landlord was not stored as staff.
            assertEquals(staffs, backend.list("staffs").size());
        }
    }

    @Test
    public void editShowsInDetails() {
        Activity detail = detail(staffList(), 0);
        assertTrue(WalletTest.screen(detail).contains("姓名\n李维修\n手机号码\n13800000002\napp账号\n13800000002\n部门\n维修部\n职位\n维修员"));
        detail.findViewById(R.id.emp_detail_edit).performClick();
        Activity edit = next();
        // The test waits for the form to be prefilled with the current position, so the typed
        // value is not overwritten by the load.
        waitFor(() -> "维修员".equals(((EditText) edit.findViewById(R.id.emp_add_state)).getText().toString()));
        type(edit, R.id.emp_add_state, "维修主管");
        edit.findViewById(R.id.cell_title_sure).performClick();
        waitFor(edit::isFinishing);
        back(detail);
        assertTrue(WalletTest.screen(detail).contains("职位\n维修主管"));
    }

    @Test
    public void disableEnableAndDeleteShowInTheList() {
        Activity list = staffList();
        // Row 1 is the staff record with id "2", which staff("2", ...) reads below.
        Activity detail = detail(list, 1);
        TextView button = detail.findViewById(R.id.emp_detail_button);
        assertEquals("禁用", button.getText().toString());
        button.performClick();
        waitFor(() -> "启用".equals(button.getText().toString()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.emp_detail_prompt).getVisibility());
        // Disabling stores status "1" and shows the prompt. Enabling stores "0" and hides it.
        assertEquals("1", staff("2", "status"));
        back(list);
        // The list marks a disabled member by appending a suffix after the mobile.
        assertTrue(WalletTest.screen(list).contains("王管家    13800000003（已禁用）"));
        button.performClick();
        waitFor(() -> "禁用".equals(button.getText().toString()));
        assertEquals(View.GONE, detail.findViewById(R.id.emp_detail_prompt).getVisibility());
        assertEquals("0", staff("2", "status"));
        detail.findViewById(R.id.emp_detail_delete).performClick();
        waitFor(detail::isFinishing);
        // Deleting closes the detail screen with a toast, and the member disappears from the
        // reloaded list.
        assertEquals("删除", WalletTest.toast());
        back(list);
        assertFalse(WalletTest.screen(list).contains("王管家"));
    }
}
