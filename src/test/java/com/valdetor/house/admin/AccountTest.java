/*
 * Drives the account screens end to end under Robolectric against the local backend that AppTest
 * starts and reloads before each test: sign in, sign up, password reset and change, account
 * information, identity choice and the mine tab. The helpers at the top wrap the repeated steps.
 * loginScreen launches without a session and follows the app to LoginActivity, signIn fills the
 * form and taps the button, and mineTab switches to the third tab and waits for its requests.
 * Assertions read the UI (toasts, texts, started intents) as well as the shared preferences and
 * the backend database. Started activities come from the shadow application's queue one at a time,
 * so each test must consume the intents in the order the app issued them.
 */
package com.valdetor.house.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvonex.views.MyProgreeDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.views.StartInfoDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.mivorio.house.admin.R;

public class AccountTest extends AppTest {

    // --- helpers ---

    private static Activity started() {
        // peekNextStartedActivity leaves the intent queued, so next() can still consume and build
        // it. Polling is needed because many starts only happen once a network reply reaches the
        // main looper.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next();
    }

    private static void waitToast(String text) {
        // toast() gives only the newest toast, so this passes once the expected text is the latest
        // one shown. An older toast with the same text would satisfy it at once.
        waitFor(() -> text.equals(toast()));
    }

    private static SharedPreferences prefs() {
        // Uses the same file name and mode 0 that AppTest.savedSession writes, so tests read
        // exactly what the app stored.
        return app().getSharedPreferences("valdetor_user_info", 0);
    }

    /** The app started without a session: the first -1 reply leads to the login screen. */
    private static LoginActivity loginScreen() {
        launch();
        // The cast fails the test if the first activity the app starts is not the login screen.
        return (LoginActivity) started();
    }

    private static void signIn(Activity login, String mobile, String password) {
        // This only fills the form and clicks. Local validation toasts appear synchronously, while
        // the server's verdict arrives later and has to be waited for.
        type(login, R.id.login_username, mobile);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
    }

    private static MainActivity mineTab(MainActivity main) {
        // Calls the activity's tab handler directly with the third tab's layout instead of
        // clicking it.
        main.LayoutOnclickMethod(main.findViewById(R.id.layout3));
        // A non-null grid adapter alone is not enough, because requests that show a progress
        // dialog may still be pending after it is set.
        waitFor(() -> ((AdapterView<?>) main.findViewById(R.id.mainc_grid)).getAdapter() != null && answered());
        return main;
    }

    /** No request that shows the progress dialog is still waiting for its reply. */
    private static boolean answered() {
        // Dialogs that were shown and later dismissed fail isShowing, so only requests still
        // waiting count. With no progress dialog at all, this is true.
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MyProgreeDialog && d.isShowing());
    }

    /** Taps each entry of the mine tab's grid and returns the screens they open. */
    private static List<String> gridEntries(MainActivity main) {
        AdapterView<?> grid = main.findViewById(R.id.mainc_grid);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each intent is consumed right after its click, so every iteration reads its own
            // entry's start. The greedy pattern strips everything up to the last dot, e.g.
            // com.valdetor.house.admin.AboutActivity becomes AboutActivity.
            grid.performItemClick(null, i, i);
            opened.add(shadowOf(app()).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        return opened;
    }

    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns the intent without starting it; callers pass it to start() when they need the
        // screen.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static ListView list(Activity a, int container) {
        // The list sits inside a container layout, so the lookup goes through that container
        // first. getRefreshableView returns the plain ListView inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) a.findViewById(container).findViewById(R.id.cell_list_view_list)).getRefreshableView();
    }

    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Footer views are left out of the count. Each row is inflated fresh through getView and
        // flattened by texts into one line per visible non-empty TextView.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) out.append(texts(list.getAdapter().getView(i, null, list)));
        return out.toString();
    }

    private static JsonObject userByMobile(String mobile) {
        // Linear scan of the users collection. The first match wins, and null comes back when no
        // user has that mobile.
        for (JsonElement u : backend.list("users")) {
            if (mobile.equals(u.getAsJsonObject().get("mobile").getAsString())) return u.getAsJsonObject();
        }
        return null;
    }

    // --- 1. sign in ---

    @Test
    public void theSignInFormRefusesBadInput() {
        LoginActivity login = loginScreen();
        // Each case is checked right after its click, so the form must reject it locally. The last
        // password is seven characters with its spaces but five without, and it must still fail
        // the six-character rule.
        String[][] cases = {{"", "123456", "请输入手机号码"}, {"1380000000", "123456", "请输入正确的手机号码。"},
                {"13800000001", "", "请输入密码"}, {"13800000001", " 12345 ", "请输入正确的密码格式。密码不少于6位。"}};
        for (String[] c : cases) {
            signIn(login, c[0], c[1]);
            assertEquals(c[2], toast());
        }
        // A well-formed but wrong password reaches the server. Its error toast arrives
        // asynchronously, and no activity may be started.
        signIn(login, "13800000001", "654321");
        waitToast("账号或密码错误");
        assertNull(next());
    }

    @Test
    public void aLandlordSignsInToTheTabs() {
        signIn(loginScreen(), "13800000001", "123456");
        assertTrue(started() instanceof MainActivity);
        assertEquals("1", prefs().getString("flag_mark", ""));
        assertEquals("13800000001", prefs().getString("mobile", ""));
        // The saved token must be a key of the backend's sessions object, so it is the token the
        // server issued.
        assertTrue(backend.db.getAsJsonObject("sessions").has(prefs().getString("access_token", "")));
    }

    @Test
    public void maintenanceStaffGoStraightToTheTabsForTheirLandlord() {
        signIn(loginScreen(), "13800000002", "123456");
        assertTrue(started() instanceof MainActivity);
        // The stored staff record for this account names owner 1, so flag_mark 2 and the owner id
        // are saved and the identity screen is skipped.
        assertEquals("2", prefs().getString("flag_mark", ""));
        assertEquals("1", prefs().getString("staff_owner_id", ""));
    }

    @Test
    public void maintenanceStaffWithoutALandlordChooseAnIdentityFirst() {
        JsonObject staff = new JsonObject();
        staff.addProperty("loginCode", "13800000002");
        staff.addProperty("type", "2");
        // Replaces the first staff record with one that has no ownerId. The backend's lock is
        // taken, as freshData also does, so the server threads see a consistent list.
        synchronized (backend) {
            backend.list("staffs").set(0, staff);
        }
        signIn(loginScreen(), "13800000002", "123456");
        assertTrue(started() instanceof AccountIDSelectActivity);
        assertEquals("1", prefs().getString("flag_mark", ""));
        assertTrue(backend.db.getAsJsonObject("sessions").has(prefs().getString("access_token", "")));
    }

    @Test
    public void otherStaffChooseAnIdentityFirst() {
        signIn(loginScreen(), "13800000003", "123456");
        assertTrue(started() instanceof AccountIDSelectActivity);
        assertEquals("1", prefs().getString("flag_mark", ""));
    }

    @Test
    public void aLaterRefusedSessionReturnsToSignInOnce() {
        savedSession("landlord-session", "1");
        MainActivity main = (MainActivity) launch();
        // Lets the first tab's requests finish while the session is still valid, before it is
        // removed on the backend.
        settle();
        backend.db.getAsJsonObject("sessions").remove("landlord-session");
        main.LayoutOnclickMethod(main.findViewById(R.id.layout3));
        // The first refused request must send the app to LoginActivity.
        assertTrue(started() instanceof LoginActivity);
        main.LayoutOnclickMethod(main.findViewById(R.id.layout1));
        // Switching away and back sends requests again. These are refused too but must not start a
        // second login screen.
        main.LayoutOnclickMethod(main.findViewById(R.id.layout3));
        settle();
        waitFor(AccountTest::answered);
        assertNull(next());
        // The default "x" would show a missing key. An empty string shows the token was
        // overwritten with "".
        assertEquals("", prefs().getString("access_token", "x"));
    }

    // --- 2. sign up ---

    @Test
    public void signUpWithTheSmsCodeLeadsToTheTabsAndTheFirstRunDialog() {
        // tap returns the intent for the sign-up screen, and start() builds it as the system
        // would.
        RegistActivity regist = (RegistActivity) start(tap(loginScreen(), R.id.login_regist));
        type(regist, R.id.regist_phone, "13900000009");
        regist.findViewById(R.id.regist_code_button).performClick();
        waitToast("发送成功");
        // The code comes from the backend's smsCodes map, which the send request filled, so this
        // works with whatever code the backend generated.
        type(regist, R.id.regist_code, backend.db.getAsJsonObject("smsCodes").get("13900000009").getAsString());
        type(regist, R.id.regist_name, "陈新");
        type(regist, R.id.regist_password, "abcdef");
        type(regist, R.id.regist_password_more, "abcdef");
        regist.findViewById(R.id.regist_button).performClick();
        assertTrue(started() instanceof MainActivity);
        assertEquals("陈新", userByMobile("13900000009").get("realname").getAsString());
        // The first-run dialog is picked out of all shown dialogs; get() fails the test if none
        // was shown.
        StartInfoDialog dialog = (StartInfoDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof StartInfoDialog).findFirst().get();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_start_info_add1).performClick();
        // The intents from the dialog's two add buttons are only inspected, never started.
        assertEquals(HouseManagerAddActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.dialog_start_info_add2).performClick();
        assertEquals(OperateAddActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    // --- 3. forgotten password ---

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        LoginActivity login = loginScreen();
        PhoneVerifyActivity verify = (PhoneVerifyActivity) start(tap(login, R.id.login_forget));
        type(verify, R.id.phone_verify_phone, "13800000001");
        verify.findViewById(R.id.phone_verify_code_button).performClick();
        waitToast("发送成功");
        // A successful send turns the button into a countdown. Advancing the main looper by sixty
        // seconds must restore its label, so the countdown runs on main-looper delays.
        assertEquals("60s", text(verify, R.id.phone_verify_code_button));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("获取验证码", text(verify, R.id.phone_verify_code_button));
        type(verify, R.id.phone_verify_code, backend.db.getAsJsonObject("smsCodes").get("13800000001").getAsString());
        PasswordResetActivity reset = (PasswordResetActivity) start(tap(verify, R.id.phone_verify_button));
        type(reset, R.id.reset_password_new, "654321");
        type(reset, R.id.reset_password_repeat, "654321");
        reset.findViewById(R.id.reset_password_button).performClick();
        waitToast("设定成功");
        // After the new password is saved, the app opens the login screen, and the new password
        // must work there.
        login = (LoginActivity) started();
        signIn(login, "13800000001", "654321");
        assertTrue(started() instanceof MainActivity);
    }

    // --- 4. change password ---

    @Test
    public void aChangedPasswordReplacesTheOldOne() {
        savedSession("landlord-session", "1");
        MainActivity main = mineTab((MainActivity) launch());
        ((AdapterView<?>) main.findViewById(R.id.mainc_grid)).performItemClick(null, 5, 5);
        InformationActivity info = (InformationActivity) next();
        PasswordModifyActivity modify = (PasswordModifyActivity) start(tap(info, R.id.information_repassword));
        // The six cases follow the order the form checks them. Each one makes one more field valid
        // so the next rule is reached, and the later fields stay empty.
        String[][] cases = {{"", "", "", "请输入当前密码"}, {"12345", "", "", "请输入正确的密码格式。密码不少于6位。"},
                {"123456", "", "", "请输入新密码"}, {"123456", "65432", "", "请输入正确的密码格式。新密码不少于6位。"},
                {"123456", "654321", "", "请再次输入新密码"}, {"123456", "654321", "654320", "两个输入的密码不相符"}};
        for (String[] c : cases) {
            change(modify, c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        // A well-formed but wrong current password is refused by the server, not by the form.
        change(modify, "111111", "654321", "654321");
        waitToast("原密码错误");
        change(modify, "123456", "654321", "654321");
        waitToast("修改成功");
        assertTrue(modify.isFinishing());
        // Quitting from the still-open information screen signs out. After that, only the new
        // password is accepted.
        LoginActivity login = (LoginActivity) start(tap(info, R.id.information_quit));
        signIn(login, "13800000001", "123456");
        waitToast("账号或密码错误");
        signIn(login, "13800000001", "654321");
        assertTrue(started() instanceof MainActivity);
    }

    /**
     * All three fields are set every time, so empty strings clear whatever the previous case left
     * in them.
     */
    private static void change(Activity a, String old, String password, String repeat) {
        type(a, R.id.password_modify_old, old);
        type(a, R.id.password_modify_new, password);
        type(a, R.id.password_modify_repeat, repeat);
        a.findViewById(R.id.password_modify_button).performClick();
    }

    // --- 5. account information ---

    @Test
    public void accountInformationIsShownEditedAndSignsOut() {
        savedSession("landlord-session", "1");
        MainActivity main = mineTab((MainActivity) launch());
        AdapterView<?> grid = main.findViewById(R.id.mainc_grid);
        grid.performItemClick(null, 5, 5);
        InformationActivity info = (InformationActivity) next();
        // The number only appears once the information request has answered.
        waitFor(() -> text(info, R.id.information_id).equals("13800000001"));
        assertEquals("张房东", text(info, R.id.information_name));
        type(info, R.id.information_name, "");
        info.findViewById(R.id.cell_title_sure).performClick();
        assertEquals("请输入真实姓名", toast());
        type(info, R.id.information_name, "张三");
        type(info, R.id.information_email, "zhang@");
        info.findViewById(R.id.cell_title_sure).performClick();
        assertEquals("您输入正确的邮箱格式", toast());
        type(info, R.id.information_email, "zhang@mail.cn");
        type(info, R.id.information_qq, "10001");
        // Choosing the girl option is verified after reopening, through the drawable of its radio
        // image.
        info.findViewById(R.id.information_sex_girl).performClick();
        info.findViewById(R.id.cell_title_sure).performClick();
        waitToast("保存成功");
        assertTrue(info.isFinishing());
        // Reopening the same entry reloads the values from the backend, which shows that the save
        // reached it.
        grid.performItemClick(null, 5, 5);
        InformationActivity again = (InformationActivity) next();
        waitFor(() -> text(again, R.id.information_name).equals("张三"));
        assertEquals("zhang@mail.cn10001", text(again, R.id.information_email) + text(again, R.id.information_qq));
        assertEquals(R.drawable.selected, shadowOf(((ImageView) again.findViewById(R.id.information_sex_girl_radio)).getDrawable()).getCreatedFromResId());
        assertTrue(start(tap(again, R.id.information_quit)) instanceof LoginActivity);
        assertEquals("", prefs().getString("access_token", "x"));
    }

    // --- 6. identities ---

    @Test
    public void staffChooseTheirLandlordsIdentityAfterSignIn() {
        signIn(loginScreen(), "13800000003", "123456");
        AccountIDSelectActivity select = (AccountIDSelectActivity) started();
        ListView list = list(select, R.id.acountid_select_list);
        // The adapter count of four includes one footer view, which rows() leaves out, so three
        // rows are compared: the account's own landlord row and two staff rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("房东身份\n房屋 0    房间 0    在租房客 0\n员工身份\n房东：张房东  13800000001\n员工身份\n房东：赵房东  13800000004\n已禁用\n",
                rows(list));
        // Row 2 is the one marked 已禁用; tapping it must start nothing.
        list.performItemClick(null, 2, 2);
        settle();
        assertNull(next());
        // Row 1 is the staff identity under owner 1. Choosing it stores flag_mark 2 and that owner
        // id.
        list.performItemClick(null, 1, 1);
        assertTrue(started() instanceof MainActivity);
        assertEquals("2", prefs().getString("flag_mark", ""));
        assertEquals("1", prefs().getString("staff_owner_id", ""));
    }

    @Test
    public void theIdentitiesScreenSwitchesToAnother() {
        signIn(loginScreen(), "13800000003", "123456");
        ListView choices = list(started(), R.id.acountid_select_list);
        waitFor(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 4);
        // Row 0 is the account's own landlord identity, which enters the tabs as a landlord.
        choices.performItemClick(null, 0, 0);
        MainActivity main = (MainActivity) started();
        AcountIDActivity ids = (AcountIDActivity) start(tap(mineTab(main), R.id.mainc_post));
        ListView list = list(ids, R.id.acountid_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        View own = list.getAdapter().getView(0, null, list), staff = list.getAdapter().getView(1, null, list);
        assertEquals("房东身份\n房屋 0    房间 0    在租房客 0\n正在使用\n", texts(own));
        assertEquals("员工身份\n房东：张房东  13800000001\n点击切换\n", texts(staff));
        staff.findViewById(R.id.item_accountid_button).performClick();
        // The staff row's button finishes the identities screen. The switch must also reach the
        // in-memory MyStaticData values, not only the preferences.
        waitFor(ids::isFinishing);
        assertEquals("2", MyStaticData.flag_mark);
        assertEquals("1", MyStaticData.staff_owner_id);
    }

    @Test
    public void bothIdentityListsShowTheLandlordsOwnRowOnceOverPages() {
        synchronized (backend) {
            // Adds eleven staff identities under owner 4. With the own landlord row and the two
            // stored staff rows, that makes 14 rows, more than one page holds.
            for (int i = 0; i < 11; i++) {
                JsonObject staff = new JsonObject();
                staff.addProperty("ownerId", 4);
                staff.addProperty("loginCode", "13800000003");
                staff.addProperty("status", "0");
                staff.addProperty("type", "1");
                backend.add("staffs", staff);
            }
        }
        signIn(loginScreen(), "13800000003", "123456");
        AccountIDSelectActivity select = (AccountIDSelectActivity) started();
        ListView choices = list(select, R.id.acountid_select_list);
        waitFor(() -> CardTest.rows(choices) == 13);
        CardTest.pullUp(choices);
        settle();
        // After the next page is loaded, exactly one more row must appear. A repeated landlord row
        // would make the count or the last row differ.
        assertEquals(14, CardTest.rows(choices));
        choices.performItemClick(null, 0, 0);
        AcountIDActivity ids = (AcountIDActivity) start(tap(mineTab((MainActivity) started()), R.id.mainc_post));
        ListView list = list(ids, R.id.acountid_list);
        waitFor(() -> CardTest.rows(list) == 13);
        CardTest.pullUp(list);
        settle();
        assertEquals(14, CardTest.rows(list));
        assertTrue(CardTest.row(list, 13).startsWith("员工身份"));
    }

    // --- 7. the mine tab ---

    @Test
    public void theMineTabShowsTheLandlordsFiguresAndMenu() {
        // Owner 1 has one of the two houses, both rooms of that house and one renter, so the
        // figures read houses 1, rooms 2, tenants 1.
        backend.db.add("houses", JsonParser.parseString("[{\"id\":1,\"ownerId\":1},{\"id\":2,\"ownerId\":4}]"));
        backend.db.add("rooms", JsonParser.parseString("[{\"id\":1,\"houseId\":1},{\"id\":2,\"houseId\":1}]"));
        backend.db.add("renders", JsonParser.parseString("[{\"id\":1,\"ownerId\":1}]"));
        backend.find("users", "1").addProperty("totalMoney", "1234.5");
        savedSession("landlord-session", "1");
        MainActivity main = mineTab((MainActivity) launch());
        // The money is shown with two decimals: 1234.5 becomes 1234.50.
        assertEquals("1234.50 1 2 1", text(main, R.id.mainc_money) + " " + text(main, R.id.mainc_house_num1) + " "
                + text(main, R.id.mainc_house_num2) + " " + text(main, R.id.mainc_tenant_num));
        assertEquals("正在使用房东身份", text(main, R.id.mianc_post_number));
        assertEquals(Arrays.asList("HouseManagerActivity", "OperaterManagerActivity", "ManagerCardActivity", "EmpManagerActivity",
                "AccountActivity", "InformationActivity", "HelperActivity", "AboutActivity", "AboutTenantActivity"), gridEntries(main));
        ((AdapterView<?>) main.findViewById(R.id.mainc_grid)).performItemClick(null, 0, 0);
        // The first grid entry is started with the extra temp_into set to 1.
        assertEquals(1, shadowOf(app()).getNextStartedActivity().getIntExtra("temp_into", 0));
        assertEquals(IncomeDetailActivity.class.getName(), tap(main, R.id.mainc_detail).getComponent().getClassName());
        assertEquals(HouseManagerActivity.class.getName(), tap(main, R.id.mainc_house).getComponent().getClassName());
        assertEquals(ManagerTenantActivity.class.getName(), tap(main, R.id.mainc_tenant).getComponent().getClassName());
        assertEquals(AcountIDActivity.class.getName(), tap(main, R.id.mainc_post).getComponent().getClassName());
    }

    @Test
    public void theMineTabShowsStaffTheirLandlordAndDialsIt() {
        signIn(loginScreen(), "13800000002", "123456");
        MainActivity main = mineTab((MainActivity) started());
        // The landlord's phone is filled by a reply that arrives after the grid is set, so it is
        // waited for separately.
        waitFor(() -> text(main, R.id.mainc_emp_admin_phone).length() > 0);
        assertEquals("李维修|维修部  维修员|房东：张房东|正在使用员工身份", text(main, R.id.mainc_emp_name) + "|" + text(main, R.id.mainc_emp_post)
                + "|" + text(main, R.id.mainc_emp_admin_name) + "|" + text(main, R.id.mianc_post_number));
        assertEquals(View.GONE, main.findViewById(R.id.mainc_detail).getVisibility());
        // The staff grid has seven entries. It lacks the employee and account entries that the
        // landlord sees.
        assertEquals(Arrays.asList("HouseManagerActivity", "OperaterManagerActivity", "ManagerCardActivity",
                "InformationActivity", "HelperActivity", "AboutActivity", "AboutTenantActivity"), gridEntries(main));
        Intent dial = tap(main, R.id.mainc_emp_admin_phone);
        // The phone opens the dialer with a tel: URI rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getData().toString());
    }
}
