/*
 * Robolectric tests that drive the landlord app's tenant screens against the shared in-process
 * backend inherited from AppTest, checking both what the screens show and what the backend ends up
 * holding. Each test starts from a saved landlord session, either through tenantsTab, which
 * launches MainActivity, or through manager, which opens ManagerTenantActivity in a given
 * entry_temp mode. The static helpers then tap views, type text, pick list rows and drag pull
 * lists, and waitFor polls until asynchronous loads have landed. Backend collections are read and
 * written only inside synchronized(backend). searchFrom keeps the search intent it started in
 * searchIntent, so a later receiveResult can hand the search's answer back to the manager screen
 * that asked.
 */
package com.valdetor.house.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.mivorio.house.admin.R;

/** Tenants: the tenants tab, search, add and edit, details, tenants in residence, check-in. */
public class TenantTest extends AppTest {

    // --- jobs ---

    @Test
    public void tenantsTabFiltersByCityVillageHouseAndOpensDetails() {
        // tenantsTab returns only once the list has at least one row, so the filters below act on
        // a loaded list.
        MainActivity main = tenantsTab();
        View list = main.findViewById(R.id.maina_list);
        View cate = main.findViewById(R.id.main_cate_list);
        // The city filter fills the shared category list with three rows, and picking row 1
        // chooses the first entry after row 0.
        click(main, R.id.maina_city);
        waitFor(() -> rows(cate) == 3);
        pick(cate, 1);
        assertEquals("广州市天河区", text(main, R.id.maina_city_text));
        // The city pick starts a reload; settling before the village filter opens keeps the
        // village pick from racing that reload.
        settle();
        click(main, R.id.maina_area);
        pick(cate, 1);
        // After the village pick the list drops to three tenants, and 李四, who rents nothing, is no
        // longer among them.
        waitFor(() -> rows(list) == 3);
        assertFalse(shown(list).contains("李四"));
        click(main, R.id.maina_house);
        waitFor(() -> rows(cate) == 3);
        pick(cate, 2);
        // Picking house row 2 leaves the two tenants of 2栋201, and the house header shows that
        // choice.
        waitFor(() -> rows(list) == 2);
        assertEquals("2栋201", text(main, R.id.maina_house_text));
        // Choosing a filter row hides the category list again.
        assertEquals(View.GONE, main.findViewById(R.id.main_cate_list).getVisibility());
        pick(list, 0);
        Activity detail = next();
        // The details fill in asynchronously, so the test waits for the mobile number before it
        // checks the name.
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("13900000002"));
        assertEquals("陈二", text(detail, R.id.tenant_detail_name));
    }

    @Test
    public void searchFromTenantsTabFindsByNameOrMobile() {
        // With the field still empty the search button only toasts, and no search is sent.
        click(tenantsTab(), R.id.maina_search);
        Activity search = next();
        click(search, R.id.search_tenant_button);
        assertEquals("请输入房客姓名或手机号码", toast());
        View list = search.findViewById(R.id.search_tenant_pull);
        // The fragment "0003" matches only 张三's mobile, 13900000003.
        type(search, R.id.search_tenant_edit, "0003");
        click(search, R.id.search_tenant_button);
        waitFor(() -> rows(list) == 1);
        assertTrue(shown(list).contains("张三"));
        pick(list, 0);
        // A result row starts the details with that tenant's id, 3 for 张三.
        assertEquals("3", shadowOf(app()).getNextStartedActivity().getStringExtra("tenant_id"));
        type(search, R.id.search_tenant_edit, "赵");
        click(search, R.id.search_tenant_button);
        // Nobody matches "赵", so the pull container shows its empty layout with the not-found
        // message.
        waitFor(() -> list.findViewById(R.id.cell_list_view_ll).getVisibility() == View.VISIBLE);
        assertEquals("没有找到房客", text(search, R.id.cell_list_view_empty));
    }

    @Test
    public void searchFromManagerTenantReturnsWhatEachModeAsks() {
        // manager starts its screen directly and does not go through tenantsTab, so the session
        // has to be saved first.
        savedSession("landlord-session", "1");
        // mode 0 (在租房客): only tenants who live somewhere
        Activity search = searchFrom(manager(0, null));
        type(search, R.id.search_tenant_edit, "李四");
        click(search, R.id.search_tenant_button);
        // Mode 0 searches only tenants living somewhere, and 李四 lives nowhere, so the empty layout
        // appears.
        waitFor(() -> search.findViewById(R.id.cell_list_view_ll).getVisibility() == View.VISIBLE);
        // mode 1: the picked tenant is checked in to the house, and the manager passes the tenant up with 1053
        Activity picker = manager(1, "1");
        Activity bind = searchFrom(picker);
        type(bind, R.id.search_tenant_edit, "李四");
        click(bind, R.id.search_tenant_button);
        waitFor(() -> rows(bind.findViewById(R.id.search_tenant_pull)) == 1);
        pick(bind.findViewById(R.id.search_tenant_pull), 0);
        // In mode 1 the pick writes a renderHouses record for tenant 4 in house 1 with an empty
        // room before the search closes with 1053.
        waitFor(bind::isFinishing);
        assertEquals(1053, shadowOf(bind).getResultCode());
        assertTrue(checkedIn("4", "1", ""));
        // The search's result intent goes back to the picker under the intent that started it, and
        // the picker finishes with the same 1053 and forwards tenant_id.
        shadowOf(picker).receiveResult(searchIntent, 1053, shadowOf(bind).getResultIntent());
        assertEquals(1053, shadowOf(picker).getResultCode());
        assertEquals("4", shadowOf(picker).getResultIntent().getStringExtra("tenant_id"));
        // mode 3: the tenant's id and name come back with 1056
        Activity card = searchFrom(manager(3, null));
        // "陈" matches only 陈二, whose id is 2.
        type(card, R.id.search_tenant_edit, "陈");
        click(card, R.id.search_tenant_button);
        waitFor(() -> rows(card.findViewById(R.id.search_tenant_pull)) == 1);
        pick(card.findViewById(R.id.search_tenant_pull), 0);
        assertEquals(1056, shadowOf(card).getResultCode());
        assertEquals("2", shadowOf(card).getResultIntent().getStringExtra("tenant_id"));
        assertEquals("陈二", shadowOf(card).getResultIntent().getStringExtra("tenant_name"));
    }

    @Test
    public void addTenantFromTabThenEditIt() {
        MainActivity main = tenantsTab();
        click(main, R.id.maina_add);
        Activity add = next();
        assertEquals("添加房客", text(add, R.id.cell_title_name));
        type(add, R.id.tenant_add_name, "周五");
        type(add, R.id.tenant_add_phone, "13900000005");
        click(add, R.id.tenant_add_sex_girl);
        // The parse button copies the typed phone number into the app account field, as the next
        // assertion checks.
        click(add, R.id.tenant_add_prase);
        assertEquals("13900000005", text(add, R.id.tenant_add_appid));
        // Confirming stores the tenant, closes the form and starts the new tenant's details, whose
        // intent carries the new id.
        click(add, R.id.cell_title_sure);
        waitFor(add::isFinishing);
        Intent shown = shadowOf(app()).getNextStartedActivity();
        String id = shown.getStringExtra("tenant_id");
        // The stored record keeps gender "2" for the girl option tapped above, and loginCode holds
        // the app account field.
        JsonObject stored = render(id);
        assertEquals("2", stored.get("gender").getAsString());
        assertEquals("13900000005", stored.get("loginCode").getAsString());
        // The details are built through a controller so the test can pause and resume them after
        // the edit.
        ActivityController<?> detail = controller(shown);
        assertEquals("完善租房信息", text(detail.get(), R.id.cell_title_name));
        waitFor(() -> "周五".equals(text(detail.get(), R.id.tenant_detail_name)));
        // A pull-down refresh of the tenants tab reloads it, and the new tenant then shows up in
        // it.
        pull(main.findViewById(R.id.maina_list), true);
        waitFor(() -> shown(main.findViewById(R.id.maina_list)).contains("周五"));

        click(detail.get(), R.id.tenant_detail_edit);
        Activity edit = next();
        assertEquals("房客编辑", text(edit, R.id.cell_title_name));
        waitFor(() -> "13900000005".equals(text(edit, R.id.tenant_add_phone)));
        // The edit form loads the stored gender, so the girl radio shows the selected drawable.
        assertEquals(R.drawable.selected, drawable(edit, R.id.tenant_add_sex_girl_radio));
        type(edit, R.id.tenant_add_name, "周六");
        click(edit, R.id.tenant_add_sex_man);
        click(edit, R.id.cell_title_sure);
        waitFor(edit::isFinishing);
        // Switching to the man option stores gender "1".
        assertEquals("1", render(id).get("gender").getAsString());
        // Pausing and resuming the details is followed by the new name and sex appearing, which
        // the next lines wait for.
        detail.pause().resume();
        waitFor(() -> "周六".equals(text(detail.get(), R.id.tenant_detail_name)));
        assertEquals("性别：男", text(detail.get(), R.id.tenant_detail_sex));
    }

    @Test
    public void detailsShowHousesAndCardsAndTheirActions() {
        String cardId;
        // The card is seeded under the backend lock, owned by landlord 1 and tied to tenant 3, so
        // the details of 张三 list it.
        synchronized (backend) {
            JsonObject card = new JsonObject();
            card.addProperty("ownerId", 1);
            card.addProperty("outCode", "A0001");
            card.addProperty("status", "1");
            card.addProperty("renderId", "3");
            cardId = backend.add("cards", card).get("id").getAsString();
        }
        MainActivity main = tenantsTab();
        // Tenant rows run 刘一, 陈二, 张三, 李四, so row 2 is 张三 with id 3.
        pick(main.findViewById(R.id.maina_list), 2);
        Activity detail = next();
        ListView houses = detail.findViewById(R.id.tenant_detail_house_list);
        waitFor(() -> houses.getCount() == 2);
        // A whole-house rental ends with an empty room part, while the shared house ends with its
        // room name, here B室.
        assertEquals("广州市天河区  幸福小区  1栋101  ", rowText(houses, 0, R.id.item_house_card_text));
        assertEquals("广州市天河区  幸福小区  2栋201  B室", rowText(houses, 1, R.id.item_house_card_text));
        ListView cards = detail.findViewById(R.id.tenant_detail_card_list);
        assertEquals("A0001", rowText(cards, 0, R.id.item_house_card_text));

        // The phone button starts a dial intent whose data is a tel: URI with the tenant's mobile.
        click(detail, R.id.tenant_detail_phone);
        assertEquals("tel:13900000003", shadowOf(app()).getNextStartedActivity().getDataString());
        click(detail, R.id.tenant_detail_addhouse);
        assertEquals("3", started(HouseAddActivity.class).getStringExtra("tenant_id"));
        click(detail, R.id.tenant_detail_addcard);
        assertEquals("张三", started(RecardSelectActivity.class).getStringExtra("tenant_name"));
        pick(cards, 0);
        assertEquals(cardId, started(CardDetailActivity.class).getStringExtra("card_id"));

        // Each house row's button opens a confirm dialog, and confirming checks the tenant out of
        // that house: here row 0, 1栋101, leaving only room 2 of house 2.
        houses.getAdapter().getView(0, null, houses).findViewById(R.id.item_house_card_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_sure_button).performClick();
        waitFor(() -> houses.getCount() == 1);
        assertFalse(checkedIn("3", "1", ""));
        assertTrue(checkedIn("3", "2", "2"));
    }

    @Test
    public void managerTenantModes() {
        // mode 0 from the mine tab: tenants in residence, filtered as on the tenants tab, a row opens details
        MainActivity main = tenantsTab();
        // Switching to layout3 shows the mine tab, which holds the in-residence tenants entry.
        main.LayoutOnclickMethod(main.findViewById(R.id.layout3));
        click(main, R.id.mainc_tenant);
        Activity living = next();
        assertEquals("在租房客", text(living, R.id.cell_title_name));
        View list = living.findViewById(R.id.manager_tenant_pull);
        // Mode 0 lists only tenants living somewhere: three rows, without 李四.
        waitFor(() -> rows(list) == 3);
        assertFalse(shown(list).contains("李四"));
        View cate = living.findViewById(R.id.manager_tenant_cate_list);
        click(living, R.id.manager_tenant_area);
        waitFor(() -> rows(cate) == 3);
        pick(cate, 1);
        // Settling lets the village pick's reload finish before the house filter opens.
        settle();
        click(living, R.id.manager_tenant_house);
        waitFor(() -> rows(cate) == 3);
        pick(cate, 1);
        // House row 1 is 1栋101, where two tenants live; row 1 of that list is 张三, id 3.
        waitFor(() -> rows(list) == 2);
        assertEquals("1栋101", text(living, R.id.manager_tenant_house_text));
        pick(list, 1);
        assertEquals("3", started(TenantDetailActivity.class).getStringExtra("tenant_id"));

        // mode 1 from a house's room: the picked tenant is bound to the room, 1053
        Activity room = manager(1, "2", "1");
        // Mode 1 lists every tenant, six rows against mode 0's three, and shows the add button.
        waitFor(() -> rows(room.findViewById(R.id.manager_tenant_pull)) == 6);
        assertEquals(View.VISIBLE, room.findViewById(R.id.manager_tenant_add).getVisibility());
        // Row 3 is tenant 4, 李四, so the pick writes his residence in house 2, room 1.
        pick(room.findViewById(R.id.manager_tenant_pull), 3);
        waitFor(room::isFinishing);
        assertEquals(1053, shadowOf(room).getResultCode());
        assertTrue(checkedIn("4", "2", "1"));

        // mode 3 from RecardAddActivity: the tenant's id and name, 1056
        Activity card = manager(3, null);
        // Mode 3 returns the picked tenant with 1056; row 0 is 刘一.
        assertEquals("选择持卡房客", text(card, R.id.cell_title_name));
        waitFor(() -> rows(card.findViewById(R.id.manager_tenant_pull)) == 6);
        pick(card.findViewById(R.id.manager_tenant_pull), 0);
        assertEquals(1056, shadowOf(card).getResultCode());
        assertEquals("刘一", shadowOf(card).getResultIntent().getStringExtra("tenant_name"));
    }

    @Test
    public void managerTenantAddButtonAddsTenantAndClearsTheFilters() {
        savedSession("landlord-session", "1");
        Activity picker = manager(1, "1");
        View list = picker.findViewById(R.id.manager_tenant_pull);
        waitFor(() -> rows(list) == 6);
        click(picker, R.id.manager_tenant_area);
        waitFor(() -> rows(picker.findViewById(R.id.manager_tenant_cate_list)) == 3);
        pick(picker.findViewById(R.id.manager_tenant_cate_list), 1);
        // The village filter narrows the six tenants to three before the add button is tapped.
        waitFor(() -> rows(list) == 3);
        click(picker, R.id.manager_tenant_add);
        Intent request = shadowOf(app()).getNextStartedActivity();
        // The add form is asked for with entry_temp 2, and on saving it finishes with 1034 rather
        // than opening details.
        assertEquals(2, request.getIntExtra("entry_temp", 0));
        Activity add = start(request);
        type(add, R.id.tenant_add_name, "周五");
        type(add, R.id.tenant_add_phone, "13900000005");
        type(add, R.id.tenant_add_appid, "zhouwu");
        click(add, R.id.cell_title_sure);
        waitFor(add::isFinishing);
        assertEquals(1034, shadowOf(add).getResultCode());
        // Handing the 1034 result back makes the picker reload with seven rows, more than the six
        // it had before filtering, so the filter was cleared.
        shadowOf(picker).receiveResult(request, 1034, shadowOf(add).getResultIntent());
        waitFor(() -> rows(list) == 7);
        assertTrue(shown(list).contains("周五"));
    }

    @Test
    public void checkInToARoomShowsInTheDetails() {
        // Row 3 is 李四, who rents nothing yet.
        pick(tenantsTab().findViewById(R.id.maina_list), 3);
        ActivityController<?> detail = controller(shadowOf(app()).getNextStartedActivity());
        waitFor(() -> "李四".equals(text(detail.get(), R.id.tenant_detail_name)));
        click(detail.get(), R.id.tenant_detail_addhouse);
        Activity houses = next();
        assertEquals("选择入住房屋", text(houses, R.id.cell_title_name));
        View list = houses.findViewById(R.id.house_add_pull);
        waitFor(() -> rows(list) == 3);
        // city left at 全部, village 幸福小区: sent as countyId 0, which means every county
        click(houses, R.id.house_add_area);
        waitFor(() -> rows(houses.findViewById(R.id.house_add_cate_list)) == 3);
        pick(houses.findViewById(R.id.house_add_cate_list), 1);
        waitFor(() -> rows(list) == 2);
        // House rows show county, village and house, with (分租) marking a shared house.
        assertTrue(shown(list).contains("天河区  幸福小区  2栋201(分租)"));
        // Row 1 is the shared 2栋201, which leads to a room chooser rather than checking in at
        // once.
        pick(list, 1);
        Activity rooms = next();
        assertEquals("选择入住房间", text(rooms, R.id.cell_title_name));
        waitFor(() -> ((ListView) rooms.findViewById(R.id.housein_add_list)).getCount() == 2);
        // Room row 1 is B室; choosing it checks the tenant in and closes both the room and house
        // choosers.
        pick(rooms.findViewById(R.id.housein_add_list), 1);
        waitFor(rooms::isFinishing);
        assertEquals("添加成功", toast());
        assertTrue(houses.isFinishing());
        // Pausing and resuming the details is followed by the new residence appearing as the first
        // house row.
        detail.pause().resume();
        ListView rented = detail.get().findViewById(R.id.tenant_detail_house_list);
        waitFor(() -> "广州市天河区  幸福小区  2栋201  B室".equals(rowText(rented, 0, R.id.item_house_card_text)));
    }

    @Test
    public void tenantEditAndManagerTenantAddOpenWithTheirHandlers() {
        savedSession("landlord-session", "1");
        // TenantEditActivity is started without extras, to check that its sex radios and parse
        // button work on their own.
        Activity edit = start(new Intent(app(), TenantEditActivity.class));
        assertEquals("房客编辑", text(edit, R.id.cell_title_name));
        click(edit, R.id.tenant_edit_sex_girl);
        assertEquals(R.drawable.selected, drawable(edit, R.id.tenant_edit_sex_girl_radio));
        assertEquals(R.drawable.selectno, drawable(edit, R.id.tenant_edit_sex_man_radio));
        type(edit, R.id.tenant_edit_phone, "13900000009");
        click(edit, R.id.tenant_edit_prase);
        assertEquals("13900000009", text(edit, R.id.tenant_edit_appid));

        // The add button of ManagerTenantAddActivity asks TenantAddActivity for a result under
        // 1034, with entry_temp 2.
        Activity pick = start(new Intent(app(), ManagerTenantAddActivity.class));
        assertEquals("选择入住房客", text(pick, R.id.cell_title_name));
        click(pick, R.id.manager_tenant_add_add);
        ShadowActivity.IntentForResult request = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(1034, request.requestCode);
        assertEquals(TenantAddActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(2, request.intent.getIntExtra("entry_temp", 0));
    }

    // --- rules the jobs rest on ---

    @Test
    public void addressFollowsTheTenantsHouses() {
        // Each row ends with its address: one house gives county, village, house and rent type or
        // room; two houses give a count such as 2套房屋; none gives dashes.
        String shown = shown(tenantsTab().findViewById(R.id.maina_list));
        assertTrue(shown.contains("刘一\n13900000001\n0\n天河区  幸福小区  1栋101(整租)\n"));
        assertTrue(shown.contains("陈二\n13900000002\n0\n天河区  幸福小区  2栋201(A室)\n"));
        assertTrue(shown.contains("张三\n13900000003\n0\n2套房屋\n"));
        assertTrue(shown.contains("李四\n13900000004\n0\n----  ----\n"));
    }

    @Test
    public void houseFilterRefusesUntilAVillageIsChosen() {
        // The house filter refuses with a toast while no village is chosen and leaves the category
        // list hidden.
        MainActivity main = tenantsTab();
        click(main, R.id.maina_house);
        assertEquals("请先选择小区", toast());
        assertEquals(View.GONE, main.findViewById(R.id.main_cate_list).getVisibility());
        click(main, R.id.maina_area);
        // Village row 0 still counts as no village, so the house filter refuses again.
        pick(main.findViewById(R.id.main_cate_list), 0);
        click(main, R.id.maina_house);
        assertEquals("请先选择小区", toast());
    }

    @Test
    public void formRefusesWithItsMessages() {
        savedSession("landlord-session", "1");
        Activity add = start(new Intent(app(), TenantAddActivity.class));
        // The renders count before the loop is compared after it, to show that no failed submit
        // stored a tenant.
        int renders = backend.list("renders").size();
        // Each step fills one more field and expects the message for the first field that is
        // missing or wrong; "1390000000" has ten digits, so it fails the format check.
        String[][] steps = {{"", "", "", "请输入姓名"}, {"周五", "", "", "请输入手机号码"},
                {"周五", "1390000000", "", "请输入正确的手机号码"}, {"周五", "13900000005", "", "请输入房客APP账号"}};
        for (String[] s : steps) {
            type(add, R.id.tenant_add_name, s[0]);
            type(add, R.id.tenant_add_phone, s[1]);
            type(add, R.id.tenant_add_appid, s[2]);
            click(add, R.id.cell_title_sure);
            assertEquals(s[3], toast());
        }
        assertFalse(add.isFinishing());
        assertEquals(renders, backend.list("renders").size());
    }

    @Test
    public void addCardBeforeTheDetailsLoadOpensTheCardPicker() {
        MainActivity main = tenantsTab();
        synchronized (backend) { // the details wait for the stand-in meanwhile
            // While the backend lock is held, the add-card button is tapped before the details
            // load, and the picker still receives tenant_id 3.
            pick(main.findViewById(R.id.maina_list), 2);
            click(next(), R.id.tenant_detail_addcard);
        }
        assertEquals("3", started(RecardSelectActivity.class).getStringExtra("tenant_id"));
    }

    @Test
    public void checkingOutBothHousesAtOnceDropsBoth() {
        pick(tenantsTab().findViewById(R.id.maina_list), 2);
        Activity detail = next();
        ListView houses = detail.findViewById(R.id.tenant_detail_house_list);
        waitFor(() -> houses.getCount() == 2);
        // Both checkouts are confirmed back to back, without waiting between them.
        for (int i = 0; i < 2; i++) {
            houses.getAdapter().getView(i, null, houses).findViewById(R.id.item_house_card_button).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_sure_button).performClick();
        }
        // Once everything settles, the house list shows its 无 placeholder row and neither
        // residence record remains.
        settle();
        assertEquals("无", rowText(houses, 0, R.id.item_house_card_text));
        assertFalse(checkedIn("3", "1", "") || checkedIn("3", "2", "2"));
    }

    @Test
    public void pagingShowsNoMoreFooterOnAShortPage() {
        View first = tenantsTab().findViewById(R.id.maina_list);
        // The seeded tenants fit on one page, so the last item's end text is visible.
        assertEquals(View.VISIBLE, footer(first));
        synchronized (backend) {
            // Nine more tenants push the total past one page: a refresh shows 12 rows and hides
            // the end text, the next page adds 3 more, making 15 and showing it, and a refresh
            // goes back to 12.
            for (int i = 0; i < 9; i++) {
                JsonObject r = new JsonObject();
                r.addProperty("ownerId", 1);
                r.addProperty("realname", "租客" + i);
                r.addProperty("mobile", "1370000000" + i);
                backend.add("renders", r);
            }
        }
        pull(first, true);
        waitFor(() -> rows(first) == 12);
        assertEquals(View.GONE, footer(first));
        pull(first, false);
        waitFor(() -> rows(first) == 15);
        assertEquals(View.VISIBLE, footer(first));
        pull(first, true);
        waitFor(() -> rows(first) == 12);
        assertEquals(View.GONE, footer(first));
    }

    // --- steps ---

    private Intent searchIntent;

    /**
     * Opens the tenants tab as the saved landlord and returns once its list has rows.
     */
    private static MainActivity tenantsTab() {
        savedSession("landlord-session", "1");
        MainActivity main = (MainActivity) launch();
        waitFor(() -> rows(main.findViewById(R.id.maina_list)) > 0);
        return main;
    }

    /**
     * entry_temp carries the mode and house_id may be null; room_id is added only when a third
     * argument is given.
     */
    private static Activity manager(int mode, String houseId, String... roomId) {
        Intent intent = new Intent(app(), ManagerTenantActivity.class).putExtra("entry_temp", mode).putExtra("house_id", houseId);
        if (roomId.length > 0) intent.putExtra("room_id", roomId[0]);
        return start(intent);
    }

    /**
     * Taps the title's commit button, keeps the started intent in searchIntent for a later
     * receiveResult, and starts that search.
     */
    private Activity searchFrom(Activity manager) {
        click(manager, R.id.cell_title_commit);
        searchIntent = shadowOf(app()).getNextStartedActivity();
        return start(searchIntent);
    }

    /**
     * Builds the activity named in the intent's component through Robolectric, run up to resumed,
     * and keeps the controller so tests can pause and resume it; an unknown class name becomes an
     * IllegalStateException.
     */
    private static ActivityController<?> controller(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the next started intent and fails unless it targets class c.
     */
    private static Intent started(Class<?> c) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }


    /**
     * Returns the resource id the ImageView's drawable was created from, so tests can compare it
     * with R.drawable values.
     */
    private static int drawable(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Accepts either a plain ListView or a container holding a PullToRefreshListView under
     * cell_list_view_list, and returns the inner ListView.
     */
    private static ListView listOf(View v) {
        return v instanceof ListView ? (ListView) v : ((PullToRefreshListView) v.findViewById(R.id.cell_list_view_list)).getRefreshableView();
    }

    /** Data rows of a plain list or of a pull container. */
    private static int rows(View v) {
        ListView lv = listOf(v);
        // With no adapter yet it returns 0; otherwise it subtracts the header and footer views,
        // such as a pull list's paging footer, from the count.
        return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getFooterViewsCount() - lv.getHeaderViewsCount();
    }

    /** The texts of every data row, laid out or not. */
    private static String shown(View v) {
        ListView lv = listOf(v);
        StringBuilder out = new StringBuilder();
        // Each row is inflated afresh with a null convertView, so rows scrolled off screen are
        // read too; positions are shifted past the headers.
        for (int i = 0; i < rows(v); i++) out.append(texts(lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv)));
        return out.toString();
    }

    private static void pick(View v, int position) {
        ListView lv = listOf(v);
        // The click position is shifted by the header count, so the item listener gets data row
        // position, and the id passed is that same data position.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position + lv.getHeaderViewsCount(), position);
    }

    private static String rowText(ListView lv, int position, int id) {
        // Inflates the row afresh and reads the TextView with the given id.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    private static int footer(View container) {
        ListView lv = listOf(container);
        // The adapter's last item is the paging footer, and its end text's visibility tells
        // whether the list shows it has no more.
        return lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.cell_finish_end_text).getVisibility();
    }

    /** Drags the list down at its top (refresh) or up at its bottom (next page). */
    private static void pull(View container, boolean down) {
        PullToRefreshListView p = container.findViewById(R.id.cell_list_view_list);
        // Scrolling to the top, or to count minus 2 near the bottom, puts the list at the edge the
        // drag works from; idling the looper lets the scroll take effect.
        p.getRefreshableView().setSelection(down ? 0 : p.getRefreshableView().getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The gesture starts at half the height, moves 100 px four times down or up, and lifts 400
        // px away, with every event stamped at the same time t.
        float y = p.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 4; i++) p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + (down ? 100 : -100) * i, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + (down ? 400 : -400), 0));
    }

    /**
     * Reads a stored tenant by id under the backend lock.
     */
    private static JsonObject render(String id) {
        synchronized (backend) {
            return backend.find("renders", id);
        }
    }

    /**
     * True when some renderHouses record matches tenant, house and room, all compared as strings;
     * a whole-house residence uses the room "".
     */
    private static boolean checkedIn(String renderId, String houseId, String roomId) {
        synchronized (backend) {
            for (JsonElement e : backend.list("renderHouses")) {
                JsonObject rh = e.getAsJsonObject();
                if (rh.get("renderId").getAsString().equals(renderId) && rh.get("houseId").getAsString().equals(houseId)
                        && rh.get("roomId").getAsString().equals(roomId)) return true;
            }
            return false;
        }
    }

}
