/*
 * Tests the card screens opened from the mine tab: the paged card list and its search, a card's
 * detail with its records, the blacklist, giving an unused card to a tenant, and creating or
 * refusing write-card tasks. Tests change the shared backend collections under a lock on backend;
 * holding that lock also keeps the app's requests waiting until the block ends. Its static helpers
 * for list rows, taps, dialogs and pull-up are also imported by CardTaskTest.
 * MyStaticData.push_task_id is set just before the press that opens a task's detail, and that
 * detail then shows the expected task.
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdetor.house.admin.sqlite.TaskDBManager;
import com.valdetor.house.admin.utils.MyStaticData;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Cards (list, detail, blacklist, giving and recharging) from the mine tab. */
public class CardTest extends AppTest {

    @Test
    public void cardListIsPagedAndLeadsOn() {
        // Ten more unused cards make the list longer than its first page.
        unusedCards(10);
        Activity cards = cards("1");
        ListView list = list(cards, R.id.manager_card_pull);
        // The first load shows 12 rows, and one pull-up brings the count to 15.
        assertEquals(12, rows(list));
        // A card row reads holder, phone, card number and state.
        assertEquals("王小明\n13900000071\n10000001\n使用中\n", row(list, 0));
        pullUp(list);
        waitFor(() -> rows(list) == 15);

        ((TextView) cards.findViewById(R.id.manager_card_search)).setText("10000002");
        cards.findViewById(R.id.manager_card_button).performClick();
        // Searching by an exact number narrows the list to one row.
        waitFor(() -> rows(list) == 1);
        // An unused card has no holder, so "-- --" takes the place of the name and phone.
        assertEquals("-- --\n10000002\n未使用\n", row(list, 0));
        tap(list, 0);
        // The detail is keyed by the card's id "2", not by its number 10000002.
        assertEquals("2", nextIntent().getStringExtra("card_id"));

        cards.findViewById(R.id.cell_title_sure).performClick();
        assertEquals(BlacklistActivity.class.getName(), nextIntent().getComponent().getClassName());
        cards.findViewById(R.id.manager_card_add).performClick();
        Intent add = nextIntent();
        assertEquals(RecardAddActivity.class.getName(), add.getComponent().getClassName());
        // entry_temp 1 opens the add screen in its new-card mode; the recharge path below uses 2.
        assertEquals(1, add.getIntExtra("entry_temp", 0));
    }

    @Test
    public void cardDetailShowsTheCardAndItsRecordsAndReturnsIt() {
        synchronized (backend) {
            // The first log of card 1 is deep-copied so the original stays as it is, then given a
            // private amount of 0.1 and a public amount of 0.2.
            JsonObject log = backend.find("cards", "1").getAsJsonArray("logs").get(0).getAsJsonObject().deepCopy();
            log.addProperty("privateAmount", 0.1);
            log.addProperty("publicAmount", 0.2);
            backend.find("cards", "1").getAsJsonArray("logs").add(log);
        }
        // Two extra waiting tasks are put on card 1 before its detail opens.
        unfinishedTask("1");
        unfinishedTask("1");
        Activity detail = detail(cards("1"), 0);
        assertTrue(texts(detail.getWindow().getDecorView()).startsWith("卡片详情\n10000001\n使用中\n持卡人\n王小明  13900000071\n"));

        detail.findViewById(R.id.card_detail_sale).performClick();
        Activity consume = next();
        // The consumption list of card 1 holds two records.
        waitFor(() -> rows(list(consume, R.id.card_consume_pull)) == 2);
        assertEquals("10000001", ((TextView) consume.findViewById(R.id.card_consume_number)).getText().toString());
        // A consumption row reads time, change, device and the balance after the change.
        assertEquals("2017-03-12 20:15:00\n-2.5\n301热水器\n47.5\n", row(list(consume, R.id.card_consume_pull), 0));
        detail.findViewById(R.id.card_detail_job).performClick();
        Activity operate = next();
        // With the appended log, the operation list holds three records.
        waitFor(() -> rows(list(operate, R.id.card_operate_pull)) == 3);
        assertTrue(row(list(operate, R.id.card_operate_pull), 0).contains("+20.0"));
        // The appended log comes last, and its change shows +0.3, the private 0.1 plus the public
        // 0.2; its balance 30.5 is taken over from the copied log.
        assertEquals("2017-03-10 09:00:00\n充值\n+0.3\n30.5\n", row(list(operate, R.id.card_operate_pull), 2));

        detail.findViewById(R.id.card_detail_man).performClick();
        // The holder button dials the holder's phone.
        assertEquals("tel:13900000071", nextIntent().getDataString());
        detail.findViewById(R.id.card_detail_recharge).performClick();
        Intent recharge = nextIntent();
        assertEquals(2, recharge.getIntExtra("entry_temp", 0));
        // Recharge opens in mode 2 for tenant 71.
        assertEquals("71", recharge.getStringExtra("tenant_id"));

        detail.findViewById(R.id.card_detail_logout).performClick();
        press(R.id.dialog_prompt_sure_button);
        // Returning the card is refused at first because the card already has an open-card task.
        awaitDialog("当前卡片已经创建了开卡任务");
        // The dialog's second button deletes the task and then asks whether to go on with the
        // return.
        press(R.id.dialog_three_button_two_button);
        awaitDialog("写卡任务已删除，是否退卡继续");
        press(R.id.dialog_prompt_sure_button);
        // Confirming creates a return-card task.
        awaitDialog("退卡任务已创建");
        // Set before the press that opens the new task's detail.
        MyStaticData.push_task_id = "4";
        press(R.id.dialog_prompt_sure_button);
        Activity task = next();
        // The detail shows a return-card task that has been agreed and waits to be written, for
        // card 10000001.
        waitFor(() -> texts(task.getWindow().getDecorView()).startsWith("退卡任务详情\n已同意，等待写卡\n"));
        assertEquals("10000001", ((TextView) task.findViewById(R.id.task_detail_number)).getText().toString());
    }

    @Test
    public void cardStatusDecidesTheButtons() {
        Activity cards = cards("1");
        synchronized (backend) { // the card's details wait for the stand-in until the block ends
            // While the lock is held the detail cannot load, so all three buttons are clicked
            // before it has any card.
            tap(list(cards, R.id.manager_card_pull), 0);
            Activity loading = next();
            for (int button : new int[] {R.id.card_detail_sale, R.id.card_detail_job, R.id.card_detail_logout}) {
                loading.findViewById(button).performClick();
            }
            // A detail without data starts nothing.
            assertNull(nextIntent());
        }
        Activity unused = detail(cards, 1);
        // For an unused card the return button becomes an open-card button, and recharge has no
        // listener.
        assertEquals("开卡", ((TextView) unused.findViewById(R.id.card_detail_logout)).getText().toString());
        assertFalse(unused.findViewById(R.id.card_detail_recharge).hasOnClickListeners());
        unused.findViewById(R.id.card_detail_logout).performClick();
        Intent open = nextIntent();
        assertEquals(RecardAddActivity.class.getName(), open.getComponent().getClassName());
        // Opening a card passes its number as card_no to the add screen.
        assertEquals("10000002", open.getStringExtra("card_no"));

        Activity used = detail(cards, 0);
        // For a card in use the same button returns the card.
        assertEquals("退卡", ((TextView) used.findViewById(R.id.card_detail_logout)).getText().toString());
        assertTrue(used.findViewById(R.id.card_detail_recharge).hasOnClickListeners());
        // The remove-from-blacklist button is hidden for a card that is not on the blacklist.
        assertEquals(View.GONE, used.findViewById(R.id.card_detail_cancel_black).getVisibility());

        used.findViewById(R.id.card_detail_black).performClick();
        press(R.id.dialog_prompt_sure_button);
        // Once confirmed, the detail closes itself.
        waitFor(used::isFinishing);
        assertEquals("已添入黑名单", toast());
        // The card's black flag is set to "1".
        assertEquals("1", backend.find("cards", "1").get("black").getAsString());

        // In a flag mark "2" session the recharge button is hidden altogether.
        assertEquals(View.GONE, detail(cards("2"), 0).findViewById(R.id.card_detail_recharge).getVisibility());
    }

    @Test
    public void blacklistOpensTheCardToTakeItOff() {
        Activity cards = cards("1");
        cards.findViewById(R.id.cell_title_sure).performClick();
        Activity blacklist = next();
        ListView list = list(blacklist, R.id.blacklist_pull);
        waitFor(() -> rows(list) == 1);
        // A blacklisted card is shown as disabled.
        assertEquals("李小红\n13900000072\n10000004\n已禁用\n", row(list, 0));
        tap(list, 0);
        Activity card = next();
        waitFor(() -> "10000004".contentEquals(((TextView) card.findViewById(R.id.card_detail_number)).getText()));
        // A blacklisted card's detail hides its row of action buttons.
        assertEquals(View.GONE, card.findViewById(R.id.card_detail_button_ll).getVisibility());
        card.findViewById(R.id.card_detail_cancel_black).performClick();
        waitFor(card::isFinishing);
        assertEquals("移出黑名单成功。", toast());
        // The blacklist reloads when it comes back to the front, and loses the card.
        backTo(blacklist);
        waitFor(() -> rows(list) == 0);
        // cell_list_view_ll becomes visible once the list is empty.
        assertEquals(View.VISIBLE, blacklist.findViewById(R.id.cell_list_view_ll).getVisibility());
    }

    @Test
    public void tenantGetsAnUnusedCard() {
        // The eleven added cards and the seeded unused cards make up more than one page of
        // selectable cards.
        unusedCards(11);
        savedSession("landlord-session", "1");
        launch();
        Intent intent = new Intent(app(), RecardSelectActivity.class);
        // The select screen is opened for tenant 72, whose name it passes on.
        intent.putExtra("tenant_id", "72");
        intent.putExtra("tenant_name", "李小红");
        Activity select = start(intent);
        ListView list = list(select, R.id.recard_select_pull);
        // 12 rows at first, then 13 after a pull-up.
        waitFor(() -> rows(list) == 12);
        pullUp(list);
        waitFor(() -> rows(list) == 13);
        assertEquals("-- --\n10000003\n未使用\n", row(list, 1));
        tap(list, 1);
        Activity add = next();
        // The card and the tenant are fixed by the selection: the number field is disabled and the
        // tenant row takes no clicks.
        assertFalse(add.findViewById(R.id.recard_add_no).isEnabled());
        assertEquals("李小红", ((TextView) add.findViewById(R.id.recard_add_tenant_name)).getText().toString());
        assertFalse(add.findViewById(R.id.recard_add_tenant).hasOnClickListeners());
        ((TextView) add.findViewById(R.id.recard_add_money_personal)).setText("20");
        add.findViewById(R.id.cell_title_sure).performClick();
        press(R.id.dialog_prompt_sure_button);
        awaitDialog("写卡任务已创建");
        MyStaticData.push_task_id = "1";
        press(R.id.dialog_prompt_sure_button);
        // Confirming the created task closes the select screen as well.
        assertTrue(select.isFinishing());
        Activity task = next();
        waitFor(() -> texts(task.getWindow().getDecorView()).startsWith("开卡任务详情\n已同意，等待写卡\n"));
        JsonObject card = backend.find("cards", "3");
        assertEquals("72", card.get("renderId").getAsString());
        // Card 3 now belongs to tenant 72 and has status "1", where unused cards have "2".
        assertEquals("1", card.get("status").getAsString());
    }

    @Test
    public void newCardChecksItsNumberAndTenant() {
        Activity cards = cards("1");
        cards.findViewById(R.id.manager_card_add).performClick();
        Activity add = next();
        TextView no = add.findViewById(R.id.recard_add_no);
        add.findViewById(R.id.cell_title_sure).performClick();
        press(R.id.dialog_prompt_sure_button);
        // The number is checked first, after the confirm prompt.
        assertEquals("请输入卡号", toast());
        no.setText("10000005");
        add.findViewById(R.id.cell_title_sure).performClick();
        press(R.id.dialog_prompt_sure_button);
        // With a number entered, the tenant comes next.
        assertEquals("请选择房客", toast());

        pickTenant(add, "71", "王小明");
        assertEquals("王小明", ((TextView) add.findViewById(R.id.recard_add_tenant_name)).getText().toString());

        // Each pair is a number and the refusal it gets; all of them are tried with the same
        // tenant, 71.
        String[][] refusals = {{"99999999", "您输入的卡号不存在"}, {"20000001", "卡片有其他用户使用"}, {"10000001", "卡片已存在"},
                {"10000004", "当前卡片已经被拉黑"}};
        for (String[] refusal : refusals) {
            no.setText(refusal[0]);
            add.findViewById(R.id.cell_title_sure).performClick();
            press(R.id.dialog_prompt_sure_button);
            awaitDialog(refusal[1]);
        }
        no.setText("10000005");
        add.findViewById(R.id.cell_title_sure).performClick();
        press(R.id.dialog_prompt_sure_button);
        // A number that passes every check creates a write-card task.
        awaitDialog("写卡任务已创建");
        // Card 5 is given owner "1".
        assertEquals("1", backend.find("cards", "5").get("ownerId").getAsString());
    }

    @Test
    public void aCardWithAnUnfinishedTaskIsRefused() {
        Activity cards = cards("1");
        // Position 3 is card 10000007, which seeded task 1 already uses.
        Activity card = detail(cards, 3);
        assertEquals("10000007", ((TextView) card.findViewById(R.id.card_detail_number)).getText().toString());
        card.findViewById(R.id.card_detail_recharge).performClick();
        Activity recharge = next();
        recharge.findViewById(R.id.cell_title_sure).performClick();
        // An empty amount is refused at once by a toast, before any prompt.
        assertEquals("请输入充值金额", toast());
        ((TextView) recharge.findViewById(R.id.recard_add_money)).setText("30");
        recharge.findViewById(R.id.cell_title_sure).performClick();
        press(R.id.dialog_prompt_sure_button);
        awaitDialog("当前卡片已经创建了写卡任务，需要先取消此任务");
        MyStaticData.push_task_id = "4";
        // The three-button dialog's sure button opens the existing task and closes the recharge
        // screen.
        press(R.id.dialog_three_button_sure_button);
        assertTrue(recharge.isFinishing());
        Activity existing = next();
        waitFor(() -> texts(existing.getWindow().getDecorView()).startsWith("充值任务详情\n等待审核\n"));
        assertEquals("10000007", ((TextView) existing.findViewById(R.id.task_detail_number)).getText().toString());

        // A second waiting task on card 7.
        unfinishedTask("7");
        card.findViewById(R.id.card_detail_recharge).performClick();
        Activity again = next();
        ((TextView) again.findViewById(R.id.recard_add_money)).setText("30");
        again.findViewById(R.id.cell_title_sure).performClick();
        press(R.id.dialog_prompt_sure_button);
        awaitDialog("当前卡片已经创建了写卡任务，需要先取消此任务");
        press(R.id.dialog_three_button_two_button);
        // The second button deletes a task and then asks whether to go on.
        awaitDialog("写卡任务已删除，是否继续");
        press(R.id.dialog_prompt_sure_button);
        awaitDialog("写卡任务已创建");

        card.findViewById(R.id.card_detail_logout).performClick();
        press(R.id.dialog_prompt_sure_button);
        awaitDialog("当前卡片已经创建了开卡任务");
        // For an open-card task, the sure button leads to the main screen instead.
        press(R.id.dialog_three_button_sure_button);
        Intent tasks = nextIntent();
        assertEquals(MainActivity.class.getName(), tasks.getComponent().getClassName());
        // curently_temp 1 selects the second fragment, the task tab.
        assertEquals(1, tasks.getIntExtra("curently_temp", 0));
        MainActivity main = (MainActivity) start(tasks);
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment2).isHidden());
        // The number of tasks is noted here, so that the staff attempt below can be checked
        // against it.
        assertEquals(6, backend.list("cardTasks").size());

        cards("2").findViewById(R.id.manager_card_add).performClick();
        Activity staff = next();
        ((TextView) staff.findViewById(R.id.recard_add_no)).setText("10000007");
        pickTenant(staff, "72", "李小红");
        staff.findViewById(R.id.cell_title_sure).performClick();
        press(R.id.dialog_prompt_sure_button);
        // Staff get a message that points them to the landlord, and the task count stays at 6.
        awaitDialog("当前卡片已经创建了写卡任务，请联系房东处理");
        assertEquals(6, backend.list("cardTasks").size());
    }

    // --- helpers ---

    /** Unused cards of the landlord, numbered 3000000N, after the seeded ones. */
    static void unusedCards(int count) {
        // The lock keeps the app from reading the collection while cards are added.
        synchronized (backend) {
            for (int i = 0; i < count; i++) {
                JsonObject card = new JsonObject();
                card.addProperty("ownerId", "1");
                // The index is joined as text, so from ten on the number grows a digit: i = 10
                // gives "300000010".
                card.addProperty("outCode", "3000000" + i);
                // Status "2" is the status that cards shown as unused have.
                card.addProperty("status", "2");
                backend.add("cards", card);
            }
        }
    }

    /** One more task of the card waiting for approval, as seeded task 1 is for card 7. */
    static void unfinishedTask(String cardId) {
        synchronized (backend) {
            // deepCopy means only the new task gets the edits below, not the object that find
            // returned.
            JsonObject task = backend.find("cardTasks", "1").deepCopy();
            task.addProperty("cardId", Long.parseLong(cardId));
            // The card number is copied from the card so that the task and the card agree.
            task.addProperty("cardOutNo", backend.find("cards", cardId).get("outCode").getAsString());
            backend.add("cardTasks", task);
        }
    }

    /** The app started over a saved session, on the mine tab, its card management entry opened. */
    static Activity cards(String flagMark) {
        savedSession("landlord-session", flagMark);
        MainActivity main = (MainActivity) launch();
        // layout3 is the mine tab.
        main.LayoutOnclickMethod(main.findViewById(R.id.layout3));
        GridView grid = main.findViewById(R.id.mainc_grid);
        // The grid fills in after it loads; the wait ensures that child 2 exists before it is
        // clicked.
        waitFor(() -> grid.getChildCount() > 2);
        // The third grid entry opens card management.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Activity cards = next();
        // The first rows must be loaded before callers read or tap them.
        waitFor(() -> rows(list(cards, R.id.manager_card_pull)) > 0);
        return cards;
    }

    static Activity detail(Activity cards, int position) {
        // Positions follow the list order, so 0 is card 10000001 and 1 is card 10000002.
        tap(list(cards, R.id.manager_card_pull), position);
        Activity detail = next();
        waitFor(() -> ((TextView) detail.findViewById(R.id.card_detail_number)).length() > 0);
        return detail;
    }

    /** The tenant row opens the tenant list in its picking mode (3), which returns the tenant as it does (1056). */
    static void pickTenant(Activity add, String id, String name) {
        add.findViewById(R.id.recard_add_tenant).performClick();
        // The tenant list is started for result.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(ManagerTenantActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(3, pick.getIntExtra("entry_temp", 0));
        // The result is handed over by hand, with the tenant's id and name.
        shadowOf(add).receiveResult(pick, 1056, new Intent().putExtra("tenant_id", id).putExtra("tenant_name", name));
    }

    static ListView list(Activity activity, int container) {
        return ((PullToRefreshListView) activity.findViewById(container).findViewById(R.id.cell_list_view_list)).getRefreshableView();
    }

    static int rows(ListView list) {
        // A list without an adapter counts as empty; footer views, such as a load-more row, are
        // not counted, but headers are.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
    }

    static String row(ListView list, int position) {
        // A new view is built for each call, whether or not the row is on screen.
        return texts(list.getAdapter().getView(position, null, list));
    }

    static void tap(ListView list, int position) {
        // The position is passed as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Scrolls to the end of the list and drags it up, as a person asks for the next page. */
    static void pullUp(ListView list) {
        // The list has to be at its end for the container to take an upward drag as a request for
        // the next page.
        list.setSelection(rows(list) - 1);
        // 100 ms on the looper lets the scroll settle before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The container that handles the pull is the list's parent.
        View pull = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px above the bottom of the container.
        float y = pull.getHeight() - 10;
        // Each pair is an action and how far up from the start it happens: down at 0, moves to 20
        // and 300, up at 300. With a height of 800 the y values are 790, 770, 490 and 490.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_UP, 300}}) {
            // All events share one time and x = 10.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 10, y - e[1], 0));
        }
    }

    /** The screen comes to the front again, as when the one above it closes. */
    static void backTo(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // Pausing before resuming runs onResume again, which is where the list reloads.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    static Intent nextIntent() {
        // Each call takes the next recorded start, and gives null when none are left.
        return shadowOf(app()).getNextStartedActivity();
    }

    static void press(int button) {
        // Only the latest dialog is searched, so a press must follow the dialog that holds the
        // button.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void awaitDialog(String text) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Matches any dialog still showing whose texts contain the wanted message.
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
        });
    }
}
