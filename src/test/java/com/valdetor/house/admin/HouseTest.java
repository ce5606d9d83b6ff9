/*
 * Checks the house, room and tenant screens: listing and filtering houses, the house form with its
 * region and village pickers, adding, renaming and deleting rooms, and the tenants of a whole
 * house or of one room. Most screens are built with Robolectric ActivityControllers. leave pauses
 * and stops the screen that started the next one, and back restarts it so that it reloads. set
 * replaces a whole backend collection with JSON rows before a test, and last and names read the
 * collections back under the backend lock. Unlike CardTest, the list helpers here offset positions
 * by the header count, and rows joins the texts of every row into one string.
 */
package com.valdetor.house.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdetor.house.admin.fragment.HouseManagerFragment;
import com.valdetor.house.admin.fragment.HouseTenantFragment;
import com.valdetor.house.admin.views.MyEditDialog;
import com.valdetor.house.admin.views.MyPromptDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Houses and rooms: the house list, the house form, rooms, the tenants of a house or room. */
public class HouseTest extends AppTest {

    // --- jobs ---

    @Test
    public void houseManagementListsFiltersAndOpensRows() {
        // houses opens house management and waits until house 3栋301 has loaded.
        ActivityController<HouseManagerActivity> list = houses();
        String rows = rows(list.get(), R.id.house_manager_pull);
        assertEquals("房屋管理", text(list.get(), R.id.cell_title_name));
        // Rows show the village and the building, the region, and the counts of rooms and tenants.
        assertTrue(rows, rows.contains("幸福小区  2栋201") && rows.contains("广东省  深圳市  南山区")
                && rows.contains("房间：2      房客：2") && rows.contains("房客：0"));
        // City menu item 2 narrows the list to 深圳市南山区, and its label says so.
        pick(list.get(), R.id.house_manager_city, 2);
        waitFor(() -> !rows(list.get(), R.id.house_manager_pull).contains("幸福小区"));
        assertTrue(text(list.get(), R.id.house_manager_city_text).equals("深圳市南山区") && rows(list.get(), R.id.house_manager_pull).contains("阳光花园  3栋301"));
        // Item 0 brings back every city.
        pick(list.get(), R.id.house_manager_city, 0);
        waitFor(() -> rows(list.get(), R.id.house_manager_pull).contains("幸福小区"));
        // Village menu item 1 keeps only 幸福小区.
        pick(list.get(), R.id.house_manager_area, 1);
        waitFor(() -> !rows(list.get(), R.id.house_manager_pull).contains("阳光花园  3栋301"));
        assertTrue(text(list.get(), R.id.house_manager_area_text).equals("幸福小区") && rows(list.get(), R.id.house_manager_pull).contains("幸福小区  1栋101"));
        // Row 1 is a house let by rooms, so it opens its room list.
        click(list(list.get(), R.id.house_manager_pull), 1);
        Intent rooms = started();
        assertEquals(HouseManagerDetailActivity.class.getName(), rooms.getComponent().getClassName());
        assertEquals("2", rooms.getStringExtra("house_id"));
        // The name passed on is the village and building joined with no spaces.
        assertEquals("幸福小区2栋201", rooms.getStringExtra("house_name"));
    }

    @Test
    public void idleHousesFromTheMineTab() {
        set("renders", "{id:1, ownerId:1, realname:'赵租客', gender:'2'}");
        set("renderHouses", "{id:1, ownerId:1, renderId:1, houseId:2, roomId:'1', addtime:'2024-03-01 10:00:00'}");
        Activity main = mine();
        main.findViewById(R.id.mainc_house).performClick();
        Activity idle = open(started()).get();
        waitFor(() -> rows(idle, R.id.house_manager_pull).contains("阳光花园  3栋301"));
        String rows = rows(idle, R.id.house_manager_pull);
        assertEquals("空置房屋", text(idle, R.id.cell_title_name));
        // The idle list has no add button.
        assertFalse(shown(idle).contains("+添加房屋"));
        assertTrue(rows, rows.contains("1栋101") && rows.contains("空置房屋：1"));
        // House 2 has two rooms; with room 1 taken, it shows one idle room.
        assertFalse(rows, rows.contains("空置房屋：2"));
    }

    @Test
    public void addHouseThroughTheRegionPickerShowsInTheList() {
        ActivityController<HouseManagerActivity> list = houses();
        list.get().findViewById(R.id.house_manager_add).performClick();
        ActivityController<HouseManagerAddActivity> form = leave(list);
        Activity add = form.get();
        // The city row is clicked on each poll until its dialog shows, so a click that has no
        // effect yet is simply repeated.
        waitFor(() -> { add.findViewById(R.id.house_manager_add_city).performClick(); return dialog() != null && dialog().isShowing(); });
        // The dialog's add text opens the region popup.
        dialog().findViewById(R.id.dialog_list_add_text).performClick();
        ListView regions = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.cell_address_area_list);
        // The same popup list is reused for province, city and county, so these three clicks are
        // positions 1, 0 and 2 at each level.
        regions.performItemClick(null, 1, 0);
        regions.performItemClick(null, 0, 0);
        regions.performItemClick(null, 2, 0);
        assertEquals("浙江省杭州市西湖区", text(add, R.id.house_manager_add_city));
        add.findViewById(R.id.house_manager_add_area).performClick();
        Dialog village = dialog();
        ((EditText) village.findViewById(R.id.dialog_edit_content)).setText("西溪小区");
        // The village name typed in becomes a new village.
        village.findViewById(R.id.dialog_edit_sure_button).performClick();
        ((EditText) add.findViewById(R.id.house_manager_add_lou)).setText("5栋502");
        // The toggle changes the form's rent type; the house saved below has type "0".
        add.findViewById(R.id.house_manager_add_toget).performClick();
        add.findViewById(R.id.cell_title_sure).performClick();
        waitFor(add::isFinishing);
        JsonObject house = last("houses"), v = last("villages");
        assertEquals("0", house.get("type").getAsString());
        // The new house points at the new village.
        assertEquals(v.get("id").getAsLong(), house.get("villageId").getAsLong());
        // The new village keeps the county and city codes and names with the province name.
        assertEquals("西溪小区|330106|西湖区|330100|杭州市|浙江省", v.get("name").getAsString() + "|" + v.get("countyId") + "|"
                + v.get("countyName").getAsString() + "|" + v.get("cityId") + "|" + v.get("cityName").getAsString() + "|" + v.get("provinceName").getAsString());
        // The list reloads as it comes back.
        back(list);
        waitFor(() -> rows(list.get(), R.id.house_manager_pull).contains("西溪小区  5栋502"));
    }

    @Test
    public void editHouseIsLoadedChangedAndShownChanged() {
        ActivityController<HouseManagerActivity> list = houses();
        // The row's edit button opens the form in its edit mode.
        row(list(list.get(), R.id.house_manager_pull), 1).findViewById(R.id.item_house_manager_edit).performClick();
        ActivityController<HouseManagerAddActivity> form = leave(list);
        Activity edit = form.get();
        // The form has loaded once its building field holds the stored value.
        waitFor(() -> "2栋201".equals(text(edit, R.id.house_manager_add_lou)));
        // Title, region, village and remark are filled in from house 2.
        assertEquals("编辑房屋|广东省广州市天河区|幸福小区|近地铁", text(edit, R.id.cell_title_name) + "|" + text(edit, R.id.house_manager_add_city)
                + "|" + text(edit, R.id.house_manager_add_area) + "|" + text(edit, R.id.house_manager_add_remark));
        ((EditText) edit.findViewById(R.id.house_manager_add_lou)).setText("2栋202");
        edit.findViewById(R.id.cell_title_sure).performClick();
        waitFor(edit::isFinishing);
        back(list);
        waitFor(() -> rows(list.get(), R.id.house_manager_pull).contains("幸福小区  2栋202"));
    }

    @Test
    public void deleteHouseLeavesTheList() {
        ActivityController<HouseManagerActivity> list = houses();
        row(list(list.get(), R.id.house_manager_pull), 1).findViewById(R.id.item_house_manager_edit).performClick();
        ActivityController<HouseManagerAddActivity> form = leave(list);
        Activity edit = form.get();
        waitFor(() -> "2栋201".equals(text(edit, R.id.house_manager_add_lou)));
        edit.findViewById(R.id.house_manager_add_delete).performClick();
        dialog().findViewById(R.id.dialog_prompt_sure_button).performClick();
        waitFor(edit::isFinishing);
        // Three houses become two, and of the three seeded rooms only 主卧 is left, so the deleted
        // house took its two rooms with it.
        assertEquals(2, backend.list("houses").size());
        assertEquals(1, backend.list("rooms").size());
        back(list);
        waitFor(() -> !rows(list.get(), R.id.house_manager_pull).contains("2栋201"));
    }

    @Test
    public void roomsOfAHouseAddRenameDelete() {
        set("renders", "{id:1, ownerId:1, realname:'赵租客', gender:'2'}");
        set("renderHouses", "{id:1, ownerId:1, renderId:1, houseId:2, roomId:'1', addtime:'2024-03-01 10:00:00'}");
        ActivityController<HouseManagerActivity> list = houses();
        click(list(list.get(), R.id.house_manager_pull), 1);
        Activity rooms = open(started()).get();
        waitFor(() -> rows(rooms, R.id.house_manager_detail_pull).contains("B室"));
        assertEquals("幸福小区2栋201", text(rooms, R.id.cell_title_name));
        // The occupied room shows its tenant's name followed by a space; the empty room shows "--
        // --".
        assertEquals("A室\n赵租客 \nB室\n-- --\n", rows(rooms, R.id.house_manager_detail_pull));
        // The title button asks for the name of a new room.
        rooms.findViewById(R.id.cell_title_sure).performClick();
        Dialog add = dialog();
        ((EditText) add.findViewById(R.id.dialog_edit_content)).setText("C室");
        add.findViewById(R.id.dialog_edit_sure_button).performClick();
        waitFor(() -> rows(rooms, R.id.house_manager_detail_pull).contains("C室"));
        ListView rows = list(rooms, R.id.house_manager_detail_pull);
        // A long press opens a menu whose item 0 renames the room.
        longClick(rows, 0);
        ((ListView) dialog().findViewById(R.id.dialog_list_view)).performItemClick(null, 0, 0);
        Dialog rename = dialog();
        // The rename dialog is filled in with the current name.
        assertEquals("A室", ((EditText) rename.findViewById(R.id.dialog_edit_content)).getText().toString());
        ((EditText) rename.findViewById(R.id.dialog_edit_content)).setText("A1室");
        rename.findViewById(R.id.dialog_edit_sure_button).performClick();
        waitFor(() -> rows(rooms, R.id.house_manager_detail_pull).contains("A1室"));
        longClick(rows, 1);
        ((ListView) dialog().findViewById(R.id.dialog_list_view)).performItemClick(null, 1, 0);
        dialog().findViewById(R.id.dialog_prompt_sure_button).performClick();
        waitFor(() -> !rows(rooms, R.id.house_manager_detail_pull).contains("B室"));
        // The renamed room keeps its place, 主卧 is untouched, and the new room comes last.
        assertEquals("[A1室, 主卧, C室]", names("rooms"));
    }

    @Test
    public void tenantsOfAHouseAddThroughThePickerAndCheckOut() {
        set("renders", "{id:1, ownerId:1, realname:'赵租客', mobile:'13900000001', gender:'2', idNumber:'440101199001011234', loginCode:'13900000001', remark:'', addtime:'2024-03-01 09:00:00'}",
                "{id:2, ownerId:1, realname:'钱租客', mobile:'13900000002', gender:'1', idNumber:'', loginCode:'13900000002', remark:'', addtime:'2024-03-01 09:00:00'}");
        set("renderHouses", "{id:1, ownerId:1, renderId:1, houseId:1, roomId:'', addtime:'2024-03-01 10:00:00'}");
        ActivityController<HouseManagerActivity> list = houses();
        // Row 0 is a whole-rent house, so it opens its tenants.
        click(list(list.get(), R.id.house_manager_pull), 0);
        ActivityController<HouseTenantManagerActivity> tenants = leave(list);
        waitFor(() -> rows(tenants.get(), R.id.house_tenant_manager_pull).contains("赵租客"));
        String rows = rows(tenants.get(), R.id.house_tenant_manager_pull);
        // Gender "2" is shown as 女.
        assertTrue(rows, rows.contains("性别：女") && rows.contains("身份证件：440101199001011234") && rows.contains("入住时间：2024-03-01 10:00:00"));
        row(list(tenants.get(), R.id.house_tenant_manager_pull), 0).findViewById(R.id.item_htenantm_tenant).performClick();
        Intent detail = started();
        // The tenant button of a row opens that tenant's detail by id.
        assertEquals(TenantDetailActivity.class.getName() + "|1", detail.getComponent().getClassName() + "|" + detail.getStringExtra("tenant_id"));
        tenants.get().findViewById(R.id.house_tenant_manager_add).performClick();
        ActivityController<ManagerTenantActivity> pick = leave(tenants);
        // The picker gets mode 1 and house 1; room_id is null here, so the joined text reads
        // "null".
        assertEquals("1|1|null", pick.getIntent().getIntExtra("entry_temp", 0) + "|" + pick.getIntent().getStringExtra("house_id") + "|" + pick.getIntent().getStringExtra("room_id"));
        waitFor(() -> rows(pick.get(), R.id.manager_tenant_pull).contains("钱租客"));
        // The picker's row 1 is the tenant who has not checked in yet; picking finishes with
        // result code 1053.
        click(list(pick.get(), R.id.manager_tenant_pull), 1);
        waitFor(pick.get()::isFinishing);
        assertEquals(1053, shadowOf(pick.get()).getResultCode());
        back(tenants);
        waitFor(() -> rows(tenants.get(), R.id.house_tenant_manager_pull).contains("钱租客"));
        // Row 0 here is the first tenant, who checks out after a confirm prompt.
        row(list(tenants.get(), R.id.house_tenant_manager_pull), 0).findViewById(R.id.item_htenantm_back).performClick();
        dialog().findViewById(R.id.dialog_prompt_sure_button).performClick();
        waitFor(() -> !rows(tenants.get(), R.id.house_tenant_manager_pull).contains("赵租客"));
        assertEquals(1, backend.list("renderHouses").size());
        // Only the new check-in is left, for tenant 2.
        assertEquals("2", last("renderHouses").get("renderId").getAsString());
    }

    @Test
    public void checkingOutTwoTenantsAtOnceDropsBoth() {
        // The seeded tenants of house 1 are used here.
        ActivityController<HouseManagerActivity> list = houses();
        click(list(list.get(), R.id.house_manager_pull), 0);
        ActivityController<HouseTenantManagerActivity> tenants = leave(list);
        waitFor(() -> rows(tenants.get(), R.id.house_tenant_manager_pull).contains("张三") && rows(tenants.get(), R.id.house_tenant_manager_pull).contains("刘一"));
        // Both check-outs are confirmed before either has been answered.
        for (int i = 0; i < 2; i++) {
            row(list(tenants.get(), R.id.house_tenant_manager_pull), i).findViewById(R.id.item_htenantm_back).performClick();
            dialog().findViewById(R.id.dialog_prompt_sure_button).performClick();
        }
        settle();
        // The list ends empty, with no row left over from the first check-out.
        assertEquals("", rows(tenants.get(), R.id.house_tenant_manager_pull));
        // The collection keeps two check-ins.
        assertEquals(2, backend.list("renderHouses").size());
    }

    @Test
    public void fragmentsRunInAHost() {
        savedSession("landlord-session", "1");
        // With no house_id in the host's intent, the fragment shows its empty text.
        FragmentActivity host = host(new HouseManagerFragment());
        waitFor(() -> shown(host).contains("暂无数据"));
        FragmentActivity tenants = host(new HouseTenantFragment());
        ListView first = tenants.findViewById(R.id.house_tenant_list1);
        // The first list of the tenant fragment holds five items.
        assertEquals(5, first.getCount());
        first.performItemClick(null, 0, 0);
        assertEquals(TenantDetailActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void houseFragmentListsTheRoomsOfItsHostsHouse() {
        savedSession("landlord-session", "1");
        // The fragment takes house_id "2" from its host's intent.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class, new Intent().putExtra("house_id", "2")).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HouseManagerFragment()).commitNow();
        waitFor(() -> rows(host, android.R.id.content).contains("B室"));
        // The rooms of house 2 are listed, A室 first.
        assertTrue(rows(host, android.R.id.content).startsWith("A室"));
    }

    // --- rules ---

    @Test
    public void wholeRentHouseOpensItsTenantsNotRooms() {
        ActivityController<HouseManagerActivity> list = houses();
        click(list(list.get(), R.id.house_manager_pull), 0);
        Intent tenants = started();
        assertEquals(HouseTenantManagerActivity.class.getName(), tenants.getComponent().getClassName());
        // A whole-rent house opens its tenants with no room_id.
        assertNull(tenants.getStringExtra("room_id"));
        Activity screen = open(tenants).get();
        waitFor(() -> rows(screen, R.id.house_tenant_manager_pull).contains("张三"));
        assertTrue(rows(screen, R.id.house_tenant_manager_pull).contains("刘一"));
        // The title shows the rent type instead of a room name.
        assertEquals("整租", text(screen, R.id.cell_title_name));
    }

    @Test
    public void typeChangeAsksFirstThenDropsRoomsAndCheckIns() {
        set("renders", "{id:1, ownerId:1, realname:'赵租客', gender:'2'}");
        set("renderHouses", "{id:1, ownerId:1, renderId:1, houseId:2, roomId:'1', addtime:'2024-03-01 10:00:00'}");
        // entry_temp 1 opens the form in edit mode for house 2.
        Intent intent = new Intent(app(), HouseManagerAddActivity.class).putExtra("entry_temp", 1).putExtra("house_id", "2");
        savedSession("landlord-session", "1");
        Activity edit = open(intent).get();
        waitFor(() -> "2栋201".equals(text(edit, R.id.house_manager_add_lou)));
        // The toggle changes the house from room rent to whole rent.
        edit.findViewById(R.id.house_manager_add_toget).performClick();
        edit.findViewById(R.id.cell_title_sure).performClick();
        Dialog ask = dialog();
        // Changing the type asks first.
        assertEquals("您修改了房屋租赁方式：“分租”变更为“整租”", text(ask, R.id.dialog_prompt_title));
        settle();
        // Nothing is stored until the prompt is answered; the type is still "1".
        assertEquals("1", backend.find("houses", "2").get("type").getAsString());
        ask.findViewById(R.id.dialog_prompt_sure_button).performClick();
        waitFor(edit::isFinishing);
        assertEquals("0", backend.find("houses", "2").get("type").getAsString());
        // Confirming deletes house 2's rooms, so only 主卧 is left.
        assertEquals("[主卧]", names("rooms"));
        // The check-in in house 2 is dropped too.
        assertEquals(0, backend.list("renderHouses").size());
    }

    @Test
    public void formRefusesWithoutNumberCityOrVillage() {
        savedSession("landlord-session", "1");
        Activity add = open(new Intent(app(), HouseManagerAddActivity.class)).get();
        settle();
        add.findViewById(R.id.cell_title_sure).performClick();
        // The building and room number is checked first.
        assertEquals("请输入楼/单元/房号", toast());
        ((EditText) add.findViewById(R.id.house_manager_add_lou)).setText("9栋901");
        add.findViewById(R.id.cell_title_sure).performClick();
        // Then the city.
        assertEquals("请先选择所在城市", toast());
        add.findViewById(R.id.house_manager_add_area).performClick();
        // The village picker will not open without a city.
        assertEquals("请选择所在城市", toast());
        add.findViewById(R.id.house_manager_add_city).performClick();
        ((ListView) dialog().findViewById(R.id.dialog_list_add_view)).performItemClick(null, 0, 0);
        add.findViewById(R.id.cell_title_sure).performClick();
        // The village is checked last, after a listed city has been picked.
        assertEquals("请选择小区", toast());
        settle();
        // No house was added by any of the refused attempts.
        assertEquals(3, backend.list("houses").size());
    }

    @Test
    public void houseInAListedVillageKeepsThatVillage() {
        savedSession("landlord-session", "1");
        Activity add = open(new Intent(app(), HouseManagerAddActivity.class)).get();
        settle();
        // City item 1 is the listed 深圳市南山区.
        add.findViewById(R.id.house_manager_add_city).performClick();
        ((ListView) dialog().findViewById(R.id.dialog_list_add_view)).performItemClick(null, 1, 0);
        add.findViewById(R.id.house_manager_add_area).performClick();
        ((ListView) dialog().findViewById(R.id.dialog_list_add_view)).performItemClick(null, 0, 0);
        assertEquals("深圳市南山区|阳光花园", text(add, R.id.house_manager_add_city) + "|" + text(add, R.id.house_manager_add_area));
        ((EditText) add.findViewById(R.id.house_manager_add_lou)).setText("6栋601");
        add.findViewById(R.id.cell_title_sure).performClick();
        waitFor(add::isFinishing);
        // No new village is created for a listed one.
        assertEquals(2, backend.list("villages").size());
        // The new house has name 6栋601, village 2 and type "1", the form's default.
        assertEquals("6栋601|2|1", last("houses").get("name").getAsString() + "|" + last("houses").get("villageId").getAsString()
                + "|" + last("houses").get("type").getAsString());
    }

    @Test
    public void aRoomsTenantsAreThatRoomsOnly() {
        set("renders", "{id:1, ownerId:1, realname:'赵租客', gender:'2'}", "{id:2, ownerId:1, realname:'钱租客', gender:'1'}");
        set("renderHouses", "{id:1, ownerId:1, renderId:1, houseId:2, roomId:'1', addtime:'2024-03-01 10:00:00'}",
                "{id:2, ownerId:1, renderId:2, houseId:2, roomId:'2', addtime:'2024-03-01 10:00:00'}");
        ActivityController<HouseManagerActivity> list = houses();
        click(list(list.get(), R.id.house_manager_pull), 1);
        ActivityController<HouseManagerDetailActivity> rooms = leave(list);
        waitFor(() -> rows(rooms.get(), R.id.house_manager_detail_pull).contains("钱租客"));
        // Row 1 is B室, room 2.
        click(list(rooms.get(), R.id.house_manager_detail_pull), 1);
        ActivityController<HouseTenantManagerActivity> tenants = leave(rooms);
        waitFor(() -> rows(tenants.get(), R.id.house_tenant_manager_pull).contains("钱租客"));
        assertEquals("B室", text(tenants.get(), R.id.cell_title_name));
        // The first room's tenant is not listed.
        assertFalse(rows(tenants.get(), R.id.house_tenant_manager_pull).contains("赵租客"));
        tenants.get().findViewById(R.id.house_tenant_manager_add).performClick();
        // Adding from a room's tenant list passes that room's id.
        assertEquals("2", started().getStringExtra("room_id"));
    }

    @Test
    public void regionPickedAfterAListedCountyDropsThatCountysVillages() {
        savedSession("landlord-session", "1");
        Activity add = open(new Intent(app(), HouseManagerAddActivity.class)).get();
        settle();
        add.findViewById(R.id.house_manager_add_city).performClick();
        ((ListView) dialog().findViewById(R.id.dialog_list_add_view)).performItemClick(null, 1, 0);
        add.findViewById(R.id.house_manager_add_city).performClick();
        // Then a different region is picked through the popup.
        dialog().findViewById(R.id.dialog_list_add_text).performClick();
        ListView regions = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.cell_address_area_list);
        regions.performItemClick(null, 1, 0);
        regions.performItemClick(null, 0, 0);
        regions.performItemClick(null, 2, 0);
        add.findViewById(R.id.house_manager_add_area).performClick();
        assertEquals("浙江省杭州市西湖区", text(add, R.id.house_manager_add_city));
        // The village row now opens the edit dialog for a new village, not the earlier county's
        // list.
        assertTrue("the village list of 南山区 is offered", dialog() instanceof MyEditDialog);
    }

    @Test
    public void editFormWithoutItsDetailsAsksBeforeSavingAndDeletesByItsHouse() {
        savedSession("landlord-session", "1");
        // a house that is gone: its details never come
        Activity gone = open(new Intent(app(), HouseManagerAddActivity.class).putExtra("entry_temp", 1).putExtra("house_id", "9")).get();
        settle();
        ((EditText) gone.findViewById(R.id.house_manager_add_lou)).setText("9栋901");
        gone.findViewById(R.id.house_manager_add_city).performClick();
        ((ListView) dialog().findViewById(R.id.dialog_list_add_view)).performItemClick(null, 0, 0);
        gone.findViewById(R.id.house_manager_add_area).performClick();
        ((ListView) dialog().findViewById(R.id.dialog_list_add_view)).performItemClick(null, 0, 0);
        gone.findViewById(R.id.cell_title_sure).performClick();
        // With nothing loaded, saving still asks with a prompt first.
        assertTrue(dialog() instanceof MyPromptDialog);
        // house 2, deleted while its details are still on their way
        Activity edit;
        // The lock keeps the details of house 2 from arriving while its delete is confirmed.
        synchronized (backend) {
            edit = open(new Intent(app(), HouseManagerAddActivity.class).putExtra("entry_temp", 1).putExtra("house_id", "2")).get();
            edit.findViewById(R.id.house_manager_add_delete).performClick();
            dialog().findViewById(R.id.dialog_prompt_sure_button).performClick();
        }
        waitFor(edit::isFinishing);
        // Deletion uses the id from the intent, so houses 1 and 3 are left.
        assertEquals("[1, 3]", backend.list("houses").asList().stream().map(h -> h.getAsJsonObject().get("id").getAsString()).toList().toString());
    }

    // --- helpers ---

    /** The mine tab of the landlord's main screen. */
    private static Activity mine() {
        savedSession("landlord-session", "1");
        // Other activities may be started after launch.
        Activity main = launch();
        settle();
        // Each started activity is followed in turn, so main ends as the last one started, after
        // settling.
        for (Activity s = next(); s != null; s = next()) {
            main = s;
            settle();
        }
        ((MainActivity) main).LayoutOnclickMethod(main.findViewById(R.id.layout3));
        settle();
        return main;
    }

    /** House management: the mine tab's first grid entry. */
    private static ActivityController<HouseManagerActivity> houses() {
        Activity main = mine();
        ((AdapterView<?>) main.findViewById(R.id.mainc_grid)).performItemClick(null, 0, 0);
        Intent intent = started();
        // temp_into 1 is the house-management mode, as opposed to the idle houses reached from
        // mine.
        assertEquals(1, intent.getIntExtra("temp_into", 0));
        ActivityController<HouseManagerActivity> list = open(intent);
        // House 3栋301 is waited for because its arrival means the list has loaded.
        waitFor(() -> rows(list.get(), R.id.house_manager_pull).contains("阳光花园  3栋301"));
        return list;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> open(Intent intent) {
        try {
            // The class is taken from the intent's component, so the intent must name one; setup
            // runs create, start and resume.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found stops the test.
            throw new IllegalStateException(e);
        }
    }

    /** The screen the app started from this one, which goes to the background meanwhile. */
    private static <T extends Activity> ActivityController<T> leave(ActivityController<?> from) {
        // The starting screen is stopped as it would be in the app, so that back can restart it.
        from.pause().stop();
        return open(started());
    }

    private static void back(ActivityController<?> to) {
        // restart, start, resume is the path of a stopped screen coming back, and it triggers the
        // reload.
        to.restart().start().resume();
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow makes the fragment's view exist before host returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void pick(Activity a, int menu, int position) {
        // The menu button opens the category list; the item click then picks from it.
        a.findViewById(menu).performClick();
        ((ListView) a.findViewById(R.id.house_manager_cate_list)).performItemClick(null, position, 0);
    }

    private static ListView list(Activity a, int container) {
        return ((PullToRefreshListView) a.findViewById(container).findViewById(R.id.cell_list_view_list)).getRefreshableView();
    }

    /** The texts of every row of a pull list, on screen or not. */
    private static String rows(Activity a, int container) {
        ListView list = list(a, container);
        StringBuilder out = new StringBuilder();
        // The count leaves out headers and footers; with no adapter the result is an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) out.append(texts(row(list, i)));
        return out.toString();
    }

    private static View row(ListView list, int i) {
        // Positions count from the first real row, after the headers.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static void click(ListView list, int i) {
        // The click carries no view; the id is 0.
        list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
    }

    private static void longClick(ListView list, int i) {
        // The long-click listener is called directly, with no view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + i, 0);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The collection holds these rows only (the seed's others are left out). */
    private static void set(String collection, String... rows) {
        JsonArray all = new JsonArray();
        // Gson's parser is lenient, so rows may use unquoted keys and single quotes.
        for (String row : rows) all.add(JsonParser.parseString(row));
        synchronized (backend) {
            // Done under the lock so that the app does not read a half-replaced collection.
            backend.db.add(collection, all);
        }
    }

    private static JsonObject last(String collection) {
        synchronized (backend) {
            // The last element of the collection; an empty collection throws.
            return backend.list(collection).get(backend.list(collection).size() - 1).getAsJsonObject();
        }
    }

    private static String names(String collection) {
        synchronized (backend) {
            // The names are read in collection order and printed as a list, such as "[主卧]".
            return backend.list(collection).asList().stream().map(e -> e.getAsJsonObject().get("name").getAsString()).toList().toString();
        }
    }
}
