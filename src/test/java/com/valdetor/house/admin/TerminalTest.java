/*
 * Robolectric tests of the landlord app's terminal screens: lists, details and records, connecting
 * a new terminal over its WiFi, changing its settings, placing it and registering it. Before each
 * test a local Terminal is loaded from stubs/terminal.json and started, and
 * SocketDataManager.remotePort is set to its port; after each test it is stopped. Screens run as
 * ActivityControllers. manager() reaches the terminal list through the mine tab, child() performs
 * an action, takes the started intent, pauses the parent and opens the child, and back() returns a
 * finished child's result to its parent and resumes it. The terminal's state and the backend are
 * read and written only under their own locks, and onWifi sets the SSID the phone reports.
 */
package com.valdetor.house.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdetor.house.admin.utils.SocketDataManager;
import com.valdetor.house.admin.views.LinkWaitDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.file.Paths;
import java.time.Duration;

import cn.mivorio.house.admin.R;
import terminal.Terminal;

/** Terminals: lists and records, connecting one over its WiFi (the terminal stand-in), placing and registering it. */
public class TerminalTest extends AppTest {

    /**
     * A fresh terminal for each test, started in terminalOn and stopped in terminalOff.
     */
    private Terminal terminal;

    @Before
    public void terminalOn() throws Exception {
        terminal = Terminal.load(Paths.get("stubs/terminal.json"));
        // It is started with port 0, and the port it reports is then written into
        // SocketDataManager.remotePort.
        terminal.start(0);
        SocketDataManager.remotePort = terminal.port();
    }

    @After
    public void terminalOff() throws Exception {
        terminal.stop();
    }

    @Test
    public void listsFromMineTab() {
        ActivityController<?> list = manager();
        assertEquals(OperaterManagerActivity.class, list.get().getClass());
        String shown = texts(root(list));
        // The default list holds non-recharge terminals: the recharge machine is missing, and a
        // terminal without a place shows "-- --".
        assertTrue(shown, shown.contains("客厅电表\n广州市  天河区  幸福小区2栋201A室") && shown.contains("厨房水表") && shown.contains("热水器\n-- --"));
        assertFalse(shown.contains("2栋充值机"));
        // City row 2 is the second city, whose list holds only the water heater.
        pick(list, R.id.operater_manager_city, 2);
        waitFor(() -> !texts(root(list)).contains("客厅电表"));
        assertTrue(texts(root(list)).contains("深圳市南山区\n全部小区\n全部房屋\n热水器"));
        pick(list, R.id.operater_manager_city, 1);
        pick(list, R.id.operater_manager_area, 1);
        click(list, R.id.operater_manager_house);
        waitFor(() -> ((ListView) list.get().findViewById(R.id.operater_manager_cate_list)).getCount() == 3);
        // House row 2 is 2栋201, which leaves only the living-room meter.
        pickShown(list, 2);
        waitFor(() -> !texts(root(list)).contains("厨房水表"));
        assertTrue(texts(root(list)).contains("幸福小区\n2栋201\n客厅电表"));
        // The recharge button switches to recharge terminals only.
        click(list, R.id.operater_manager_recharge);
        waitFor(() -> texts(root(list)).contains("2栋充值机"));
        assertFalse(texts(root(list)).contains("客厅电表"));
        click(list, R.id.operater_manager_add);
        assertEquals(OperateAddActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsAndRecords() {
        // Row 0 of the list opens that terminal's details, which show its fields and the sale and
        // work record buttons.
        ActivityController<?> detail = child(manager(), () -> row(manager, R.id.operater_manager_pull, 0));
        assertTrue(texts(root(detail)).contains("客厅电表详情\n终端名称\n客厅电表\n终端类型\n智能计费终端\n终端编号\nC10001\n安装位置\n"
                + "广州市  天河区  幸福小区2栋201  A室（分租）\n终端状态\n设备正常\n售电流水\n工作记录"));
        ActivityController<?> bill = child(detail, () -> click(detail, R.id.operate_detail_sale));
        waitFor(() -> texts(root(bill)).contains("A0010001"));
        assertTrue(texts(root(bill)).contains("2024-03-12 20:15:00\n-4.0\nA0010001\n客厅电表\n116.0"));
        ActivityController<?> starts = child(detail, () -> click(detail, R.id.operate_detail_job));
        waitFor(() -> texts(root(starts)).contains("充值"));
        assertTrue(texts(root(starts)).contains("启动日志\n2024-03-10 09:00:00\n充值\n2024-03-09 18:30:00\n开卡"));
    }

    @Test
    public void connectAndSetUp() throws Exception {
        int port = terminal.port();
        // With the terminal stopped, the add screen asks for the terminal's WiFi; after a restart
        // on the same port, advancing the main looper by ten seconds lets a retry reach it.
        terminal.stop();
        ActivityController<?> add = child(manager(), () -> click(manager, R.id.operater_manager_add));
        settle();
        assertTrue(texts(root(add)).contains("请将手机连接至终端设备WIFI"));
        terminal.start(port);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> texts(root(add)).contains("终端已成功连接"));
        assertTrue(texts(root(add)).contains("终端id：T20001\n终端类型：智能计费终端\n终端名称：智能终端\n终端WiFi名称：Terminal_T20001\n终端WiFi密码：12345678\n修改\n房间WiFi\n无设定"));
        // From here on the phone reports the terminal's own SSID.
        onWifi("Terminal_T20001");

        // The name is changed on a screen opened from the modify screen, and back passes each
        // result up before the password is set and saved.
        ActivityController<?> modify = child(add, () -> click(add, R.id.operate_add_step2_modify));
        ActivityController<?> name = child(modify, () -> click(modify, R.id.operate_namem_name_select));
        ((EditText) name.get().findViewById(R.id.operate_modify_name_edit)).setText("阳台电表");
        click(name, R.id.cell_title_sure);
        waitFor(() -> name.get().isFinishing());
        back(modify, name);
        setText(modify, R.id.operate_namem_wifi_psd, "87654321");
        click(modify, R.id.operate_namem_button);
        waitFor(() -> modify.get().isFinishing());
        back(add, modify);
        assertTrue(texts(root(add)).contains("终端名称：阳台电表\n终端WiFi名称：Terminal_T20001\n终端WiFi密码：87654321"));

        ActivityController<?> router = child(add, () -> click(add, R.id.operate_add_step2_route_wifi));
        click(router, R.id.operate_modify_wifi);
        // The router button lists the WiFi networks in a ListDialog; there are two, and picking
        // index 1 chooses Home-102.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.valdetor.house.admin.views.ListDialog);
        ListView routers = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
        assertEquals(2, routers.getCount());
        routers.performItemClick(null, 1, 1);
        setText(router, R.id.operate_modify_wifi_psd, "router-pass");
        click(router, R.id.operate_modify_wifi_button);
        waitFor(() -> router.get().isFinishing());
        back(add, router);
        assertTrue(texts(root(add)).contains("房间WiFi\nHome-102"));
        // The terminal's state now holds the new name, password, router MAC and router password.
        synchronized (terminal.state) {
            assertEquals("阳台电表", terminal.state.get("name").getAsString());
            assertEquals("87654321", terminal.state.get("wifi_password").getAsString());
            assertEquals("A0:B1:C2:D3:E4:02", terminal.state.get("router_mac").getAsString());
            assertEquals("router-pass", terminal.state.get("router_wifi_password").getAsString());
        }

        click(add, R.id.operate_add_step2_button);
        waitFor(() -> texts(root(add)).contains("安装位置信息"));
    }

    @Test
    public void placeAndRegister() {
        ActivityController<?> add = connected();
        click(add, R.id.operate_add_step3_button);
        // Step 3's button refuses with a toast until a place is chosen.
        assertEquals("选择安装位置", lastToast());
        ActivityController<?> city = child(add, () -> click(add, R.id.operate_add_step3_select));
        waitFor(() -> texts(root(city)).contains("深圳市"));
        assertTrue(texts(root(city)).contains("您的城市列表\n广州市\n深圳市"));
        ActivityController<?> county = child(city, () -> row(city, R.id.city_opt_list, 0));
        waitFor(() -> texts(root(county)).contains("天河区"));
        ActivityController<?> village = child(county, () -> row(county, R.id.opt_county_list, 0));
        waitFor(() -> texts(root(village)).contains("幸福小区"));
        ActivityController<?> house = child(village, () -> row(village, R.id.opt_village_list, 0));
        waitFor(() -> texts(root(house)).contains("2栋201(分租)"));
        assertTrue(texts(root(house)).contains("公共区域\n1栋101(整租)\n2栋201(分租)"));
        ActivityController<?> room = child(house, () -> row(house, R.id.opt_house_list, 2));
        waitFor(() -> texts(root(room)).contains("B室"));
        assertTrue(texts(root(room)).contains("您的房间列表\n公共区域\nA室\nB室"));
        ListView rooms = room.get().findViewById(R.id.opt_room_list);
        // Index 2 is B室; choosing it finishes every chooser down to the city screen.
        rooms.performItemClick(null, 2, 2);
        for (ActivityController<?> c : new ActivityController<?>[] {room, house, village, county, city}) assertTrue(c.get().isFinishing());
        // Resuming the add screen shows the chosen place.
        add.resume();
        assertTrue(texts(root(add)).contains("天河区  幸福小区2栋201(分租)B室"));

        click(add, R.id.operate_add_step3_button);
        waitFor(() -> add.get().isFinishing());
        // Registration stores the device with roomId "2" and a 16-character secret, and the
        // terminal holds the same secret.
        JsonObject saved = device("T20001");
        assertEquals("charge_device", saved.get("deviceType").getAsString());
        assertEquals("2", saved.get("roomId").getAsString());
        synchronized (terminal.state) {
            assertEquals(saved.get("secret").getAsString(), terminal.state.get("secret").getAsString());
        }
        assertEquals(16, saved.get("secret").getAsString().length());
        ActivityController<?> list = manager();
        assertTrue(texts(root(list)).contains("智能终端\n广州市  天河区  幸福小区2栋201B室"));
    }

    @Test
    public void villageListPullsAgainAfterAFailedPull() throws Exception {
        ActivityController<?> add = connected();
        ActivityController<?> city = child(add, () -> click(add, R.id.operate_add_step3_select));
        waitFor(() -> listOf(city, R.id.city_opt_list).getCount() > 1);
        ActivityController<?> county = child(city, () -> row(city, R.id.city_opt_list, 0));
        waitFor(() -> listOf(county, R.id.opt_county_list).getCount() > 1);
        ActivityController<?> village = child(county, () -> row(county, R.id.opt_county_list, 0));
        waitFor(() -> texts(root(village)).contains("幸福小区"));
        // Stopping the backend makes the pull fail with a toast; it restarts on the same port in
        // finally so later steps and tests can reach it.
        int port = backend.port();
        backend.stop();
        try {
            pull(village, R.id.opt_village_list);
            waitFor(() -> lastToast().equals("与终端连接失败，请确认手机已连接终端的WiFi"));
        } finally {
            backend.start(port);
        }
        // Renaming the village and pulling again shows the new name, so a failed pull does not
        // block later refreshes.
        synchronized (backend) {
            backend.find("villages", "1").addProperty("name", "幸福花园");
        }
        pull(village, R.id.opt_village_list);
        waitFor(() -> texts(root(village)).contains("幸福花园"));
    }

    @Test
    public void routerSaveWithNoNetworkLeavesNoWaitDialog() {
        ActivityController<?> add = child(manager(), () -> click(manager, R.id.operater_manager_add));
        waitFor(() -> texts(root(add)).contains("终端已成功连接"));
        ActivityController<?> router = child(add, () -> click(add, R.id.operate_add_step2_route_wifi));
        // Saving without choosing a network toasts, and no wait dialog is left showing.
        click(router, R.id.operate_modify_wifi_button);
        assertEquals("请选择连接的WiFi", lastToast());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertFalse(shown instanceof LinkWaitDialog && shown.isShowing());
    }

    @Test
    public void modifyNameStartedDirectly() {
        // Opened directly with device_type 0 and a name, the name screen refuses an item until an
        // area is chosen; area 2 with item 2 fills the name, which comes back with 10576 and
        // reaches the terminal.
        Activity name = start(new Intent(app(), OperateModifyNameActivity.class).putExtra("device_type", 0).putExtra("device_name", "智能终端"));
        AdapterView<?> areas = name.findViewById(R.id.operate_modify_name_gird1);
        AdapterView<?> items = name.findViewById(R.id.operate_modify_name_gird2);
        items.performItemClick(null, 1, 1);
        assertEquals("请先选择区域", lastToast());
        areas.performItemClick(null, 2, 2);
        items.performItemClick(null, 2, 2);
        assertEquals("卫生间热水", ((EditText) name.findViewById(R.id.operate_modify_name_edit)).getText().toString());
        name.findViewById(R.id.cell_title_sure).performClick();
        waitFor(name::isFinishing);
        assertEquals(10576, shadowOf(name).getResultCode());
        assertEquals("卫生间热水", shadowOf(name).getResultIntent().getStringExtra("device_content"));
        synchronized (terminal.state) {
            assertEquals("卫生间热水", terminal.state.get("name").getAsString());
        }
    }

    @Test
    public void refusedOnAnotherWifi() {
        ActivityController<?> add = child(manager(), () -> click(manager, R.id.operater_manager_add));
        waitFor(() -> texts(root(add)).contains("终端已成功连接"));
        // On another SSID the next-step button shows a prompt naming that network, and step 3 is
        // never reached.
        onWifi("Home-101");
        click(add, R.id.operate_add_step2_button);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("当前连接的\"Home-101\"不是终端设备WiFi，请连接至设备WiFi后重试"));
        settle();
        assertFalse(texts(root(add)).contains("安装位置信息"));
    }

    @Test
    public void secretMismatchKeepsTheRegisteredKey() {
        // T20001 is seeded with its own secret, so registration fails with a toast, the screen
        // stays open, the stored secret is unchanged and the terminal's secret is asserted empty.
        JsonObject old = JsonParser.parseString("{\"ownerId\": 1, \"no\": \"T20001\", \"name\": \"旧终端\", \"deviceType\": \"charge_device\", "
                + "\"secret\": \"OLDSECRET0000000\", \"flag\": \"1\", \"villageId\": 1}").getAsJsonObject();
        synchronized (backend) {
            backend.add("devices", old);
        }
        ActivityController<?> add = connected();
        placeInVillage(add);
        click(add, R.id.operate_add_step3_button);
        waitFor(() -> "系统错误，请联系客服".equals(lastToast()));
        settle();
        assertFalse(add.get().isFinishing());
        assertEquals("OLDSECRET0000000", device("T20001").get("secret").getAsString());
        synchronized (terminal.state) {
            assertEquals("", terminal.state.get("secret").getAsString());
        }
    }

    @Test
    public void rechargeTerminalIsRegisteredAsRecharge() {
        synchronized (terminal.state) {
            // The terminal reports house_recharger, so step 2 shows the recharge type and the
            // device is registered as house_recharger.
            terminal.state.addProperty("device_type", "house_recharger");
        }
        ActivityController<?> add = connected();
        assertEquals("终端类型：智能充值终端", ((TextView) add.get().findViewById(R.id.operate_add_step2_type)).getText().toString());
        placeInVillage(add);
        click(add, R.id.operate_add_step3_button);
        waitFor(() -> add.get().isFinishing());
        assertEquals("house_recharger", device("T20001").get("deviceType").getAsString());
        // The new terminal appears only under the recharge button; its details show the recharge
        // type and hide the records section.
        ActivityController<?> list = manager();
        assertFalse(texts(root(list)).contains("智能终端"));
        click(list, R.id.operater_manager_recharge);
        waitFor(() -> texts(root(list)).contains("智能终端"));
        ActivityController<?> detail = child(list, () -> row(list, R.id.operater_manager_pull, 1));
        assertTrue(texts(root(detail)).contains("终端类型\n自助充值终端"));
        assertEquals(View.GONE, detail.get().findViewById(R.id.operater_detail_ll).getVisibility());
    }

    // --- the way there ---

    private ActivityController<?> manager;

    /** The terminal list, from the saved landlord session through the mine tab's grid. */
    private ActivityController<?> manager() {
        // The field is set before returning, and because arguments are evaluated left to right,
        // child(manager(), () -> click(manager, ...)) has it set before the lambda runs.
        savedSession("landlord-session", "1");
        MainActivity main = (MainActivity) launch();
        main.LayoutOnclickMethod(main.findViewById(R.id.layout3));
        AdapterView<?> grid = main.findViewById(R.id.mainc_grid);
        // The mine tab's grid loads asynchronously, and item 1 opens the terminal list.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        grid.performItemClick(null, 1, 1);
        manager = open(shadowOf(app()).getNextStartedActivity());
        // Either kind of terminal showing means the list has loaded.
        waitFor(() -> texts(root(manager)).contains("客厅电表") || texts(root(manager)).contains("2栋充值机"));
        return manager;
    }

    /** The add screen on step 3: connected, the phone on the terminal's WiFi, the server reached. */
    private ActivityController<?> connected() {
        // Step 2 needs both a connected terminal and the phone on Terminal_T20001 before its
        // button moves on to step 3.
        ActivityController<?> add = child(manager(), () -> click(manager, R.id.operater_manager_add));
        waitFor(() -> texts(root(add)).contains("终端已成功连接"));
        onWifi("Terminal_T20001");
        click(add, R.id.operate_add_step2_button);
        waitFor(() -> texts(root(add)).contains("安装位置信息"));
        return add;
    }

    /** City, county, village, then the village's public area (the first house row). */
    private void placeInVillage(ActivityController<?> add) {
        // Each chooser waits for more than one row and picks row 0; the last, the house list,
        // selects the public area and closes the chain.
        ActivityController<?> c = child(add, () -> click(add, R.id.operate_add_step3_select));
        int[] lists = {R.id.city_opt_list, R.id.opt_county_list, R.id.opt_village_list, R.id.opt_house_list};
        for (int i = 0; i < lists.length; i++) {
            // Effectively final copies of c and the list id for the lambdas.
            ActivityController<?> screen = c;
            int list = lists[i];
            waitFor(() -> listOf(screen, list).getCount() > 1);
            if (i < lists.length - 1) c = child(screen, () -> row(screen, list, 0));
            else row(screen, list, 0);
        }
        add.resume();
        assertTrue(texts(root(add)).contains("天河区  幸福小区公共区域"));
    }

    private static void onWifi(String ssid) {
        // A new WifiInfo with the given SSID becomes what the WifiManager reports as its
        // connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static ActivityController<?> open(Intent intent) {
        try {
            // Builds the activity named in the intent's component and runs it up to resumed; an
            // unknown class name becomes an IllegalStateException.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Does what opens a screen from `from`, then opens it as the system does, `from` paused. */
    private static ActivityController<?> child(ActivityController<?> from, Runnable action) {
        action.run();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Fails when the action started nothing.
        assertNotNull(intent);
        from.pause();
        return open(intent);
    }

    /** The finished child's result goes to its parent, which comes back. */
    private static void back(ActivityController<?> parent, ActivityController<?> child) {
        // The child is paused, its result goes to the parent under the child's own intent, the
        // parent resumes, and only then is the child destroyed.
        child.pause();
        shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
        parent.resume();
        child.stop().destroy();
    }

    private static View root(ActivityController<?> c) {
        return c.get().getWindow().getDecorView();
    }

    private static void click(ActivityController<?> c, int id) {
        // performClick returns true only when a click listener ran, so a dead button fails here.
        assertTrue(c.get().findViewById(id).performClick());
    }

    private static void setText(ActivityController<?> c, int id, String text) {
        ((EditText) c.get().findViewById(id)).setText(text);
    }

    private static ListView listOf(ActivityController<?> c, int container) {
        // The PullToRefreshListView sits under cell_list_view_list inside the container.
        return ((PullToRefreshListView) c.get().findViewById(container).findViewById(R.id.cell_list_view_list)).getRefreshableView();
    }

    /** Taps a row of a pull list (PullListViewHelper). */
    private static void row(ActivityController<?> c, int container, int position) {
        ListView list = listOf(c, container);
        // No row view is passed; the position is shifted past the headers and the id is the data
        // position.
        list.performItemClick(null, position + list.getHeaderViewsCount(), position);
    }

    /** Drags a pull list down at its top, as a person asks for a refresh. */
    private static void pull(ActivityController<?> c, int container) {
        // Drags only downward from mid-height, four 100 px moves then a release 400 px below, all
        // stamped at time t.
        View p = c.get().findViewById(container).findViewById(R.id.cell_list_view_list);
        float y = p.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 4; i++) p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + 100 * i, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + 400, 0));
    }

    /** Opens one of the list screen's filters and picks a row of it. */
    private static void pick(ActivityController<?> list, int filter, int position) {
        click(list, filter);
        pickShown(list, position);
    }

    private static void pickShown(ActivityController<?> list, int position) {
        ((ListView) list.get().findViewById(R.id.operater_manager_cate_list)).performItemClick(null, position, position);
        settle();
    }

    /**
     * Scans devices for a matching "no" under the backend lock and fails with an AssertionError
     * when none matches.
     */
    private static JsonObject device(String no) {
        synchronized (backend) {
            for (JsonElement e : backend.list("devices")) {
                if (no.equals(e.getAsJsonObject().get("no").getAsString())) return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no terminal " + no);
    }

    private static String lastToast() {
        // Returns "" when no toast has been shown, otherwise the toast view's text, trimmed.
        return ShadowToast.getLatestToast() == null ? "" : texts(ShadowToast.getLatestToast().getView()).trim();
    }
}
