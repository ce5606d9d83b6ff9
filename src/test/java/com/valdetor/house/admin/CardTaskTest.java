/*
 * Drives the main screen's task tab under Robolectric and checks the four task pages, a task's
 * detail, and the marking of pushed tasks. Each test starts from a saved session whose flag mark
 * is "1" or "2", then clicks or swipes the view pager and reads rows through the list helpers of
 * CardTest. A detail is opened for result, so its result is handed back to the main screen by hand
 * before the pages are expected to reload. TaskDBManager.taskList is shared static state: a push
 * adds the task id, opening the detail empties it, and a fresh saved session fills it again from
 * storage.
 */
package com.valdetor.house.admin;

import static com.valdetor.house.admin.CardTest.press;
import static com.valdetor.house.admin.CardTest.row;
import static com.valdetor.house.admin.CardTest.rows;
import static com.valdetor.house.admin.CardTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdetor.house.admin.sqlite.TaskDBManager;
import com.valdetor.house.admin.utils.MyStaticData;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** The card-writing tasks tab, a task's detail, and the push of a new task. */
public class CardTaskTest extends AppTest {

    @Test
    public void fourPagesOfTasksByTabAndSwipe() {
        // The flag mark "1" session opens the tasks tab; page 0 is the first page of the pager.
        MainActivity main = tasksTab("1");
        ListView applied = page(main, 0);
        // Rows only appear after the page has loaded, so the test polls instead of asserting at
        // once.
        waitFor(() -> rows(applied) == 1);
        // row joins the texts of a row one per line: the card number, the state, the holder, the
        // kind with its amount, and the time.
        assertEquals("10000007\n等待审核\n李小红\n充值 +50.0\n2017-03-15 09:00:00\n", row(applied, 0));

        // Clicking the second tab header shows pager page 1.
        main.findViewById(R.id.mainb_state2).performClick();
        ListView written = page(main, 1);
        waitFor(() -> rows(written) == 1);
        assertTrue(row(written, 0).startsWith("10000008\n等待写卡\n王小明\n开卡\n"));

        ((ViewPager) main.findViewById(R.id.mainb_pager)).setCurrentItem(2);
        ListView finished = page(main, 2);
        waitFor(() -> rows(finished) == 1);
        assertTrue(row(finished, 0).startsWith("10000001\n已完成写卡\n王小明\n开卡 充值 +30.5\n"));
        // The header of the selected page takes main_color.
        assertEquals(main.getResources().getColor(R.color.main_color), ((TextView) main.findViewById(R.id.mainb_state3)).getCurrentTextColor());

        // The fourth header leads to page 3, the cancelled tasks.
        main.findViewById(R.id.mainb_state4).performClick();
        ListView canceled = page(main, 3);
        waitFor(() -> rows(canceled) == 1);
        // Card 10000001 appears here too, as a cancelled task, while page 2 shows it as finished.
        assertTrue(row(canceled, 0).startsWith("10000001\n任务已取消\n"));
    }

    @Test
    public void agreeingMovesATaskToTheWrittenPage() {
        MainActivity main = tasksTab("1");
        ListView applied = page(main, 0);
        waitFor(() -> rows(applied) == 1);
        // The detail of the only waiting task; its amount reads "+50.0" in the row.
        Activity detail = openTask(main, applied);
        assertTrue(texts(detail.getWindow().getDecorView()).startsWith("充值任务详情\n等待审核\n"));
        // The private amount container shows that same amount with two decimals.
        assertEquals("50.00\n", texts(detail.findViewById(R.id.task_detail_private)));
        assertEquals("微信支付", ((TextView) detail.findViewById(R.id.task_detail_pay)).getText().toString());
        detail.findViewById(R.id.task_detail_sure).performClick();
        // Agreeing takes a second press, on the confirm prompt.
        press(R.id.dialog_prompt_sure_button);
        // The main screen sees the detail's result only through this handover, and the applied
        // page is expected to empty after it.
        returnFrom(main, detail);
        waitFor(() -> rows(applied) == 0);

        main.findViewById(R.id.mainb_state2).performClick();
        ListView written = page(main, 1);
        // The written page now holds the seeded task and the agreed one, which comes last at index
        // 1.
        waitFor(() -> rows(written) == 2);
        assertTrue(row(written, 1).startsWith("10000007\n等待写卡\n"));
    }

    @Test
    public void cancellingMovesATaskToTheCancelledPageAndFreesItsCard() {
        MainActivity main = tasksTab("1");
        main.findViewById(R.id.mainb_state2).performClick();
        ListView written = page(main, 1);
        waitFor(() -> rows(written) == 1);
        Activity detail = openTask(main, written);
        // A task that is waiting to be written offers only the cancel button.
        assertEquals(View.GONE, detail.findViewById(R.id.task_detail_sure).getVisibility());
        assertEquals("取消任务", ((TextView) detail.findViewById(R.id.task_detail_cancel)).getText().toString());
        detail.findViewById(R.id.task_detail_cancel).performClick();
        press(R.id.dialog_prompt_sure_button);
        returnFrom(main, detail);
        waitFor(() -> rows(written) == 0);

        main.findViewById(R.id.mainb_state4).performClick();
        ListView canceled = page(main, 3);
        // The cancelled page goes from its seeded row to two rows, and the newly cancelled task
        // 10000008 is first.
        waitFor(() -> rows(canceled) == 2);
        assertTrue(row(canceled, 0).startsWith("10000008\n任务已取消\n"));
        // Card 8 is set back to status "2", the same status that unusedCards gives to unused
        // cards.
        assertEquals("2", backend.find("cards", "8").get("status").getAsString());
    }

    @Test
    public void staffAreNotOfferedAgreeOrReject() {
        // With flag mark "2" (staff, as the test name says), the whole bottom button bar of the
        // detail is hidden.
        MainActivity main = tasksTab("2");
        ListView applied = page(main, 0);
        waitFor(() -> rows(applied) == 1);
        Activity detail = openTask(main, applied);
        assertEquals(View.GONE, detail.findViewById(R.id.task_detail_bottom_button).getVisibility());
    }

    @Test
    public void aPushedTaskIsMarkedNewUntilItIsOpened() {
        // The push arrives before the main screen is launched.
        savedSession("landlord-session", "1");
        push("1");
        // The pushed id is recorded at once in the static task list.
        assertEquals(Collections.singletonList("1"), TaskDBManager.taskList);
        MainActivity main = (MainActivity) launch();
        // The dot on the tab shows that a new task is waiting.
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_tab_dot).getVisibility());
        main.LayoutOnclickMethod(main.findViewById(R.id.layout2));
        ListView applied = page(main, 0);
        waitFor(() -> rows(applied) == 1);
        // dot builds row 0 again from the adapter, so it shows the adapter's current state.
        assertEquals(View.VISIBLE, dot(applied));

        // The detail is started with a bare intent, yet it shows task 10000007, the one pushed as
        // id "1".
        Activity detail = start(new Intent(app(), CardTaskDetailActivity.class));
        waitFor(() -> texts(detail.getWindow().getDecorView()).startsWith("充值任务详情\n等待审核\n"));
        assertEquals("10000007", ((TextView) detail.findViewById(R.id.task_detail_number)).getText().toString());
        // Opening the task takes it off the new list, and the row's dot goes with it.
        assertTrue(TaskDBManager.taskList.isEmpty());
        assertEquals(View.GONE, dot(applied));
    }

    @Test
    public void pushedTasksAreStillNewAfterTheAppRestarts() {
        savedSession("landlord-session", "1");
        push("4");
        // Only the in-memory list is emptied; whatever was stored for it is left.
        TaskDBManager.taskList.clear();
        savedSession("landlord-session", "1");
        // Loading the saved session again restores the pushed id "4".
        assertEquals(Collections.singletonList("4"), TaskDBManager.taskList);
        assertEquals(View.VISIBLE, launch().findViewById(R.id.my_tab_dot).getVisibility());
    }

    // --- helpers ---

    static MainActivity tasksTab(String flagMark) {
        // savedSession comes before launch so that the main screen starts already logged in.
        savedSession("landlord-session", flagMark);
        MainActivity main = (MainActivity) launch();
        main.LayoutOnclickMethod(main.findViewById(R.id.layout2));
        return main;
    }

    /** The list of a task page; the pager tags its pages with its id and their position. */
    static ListView page(MainActivity main, int position) {
        // The main looper is run until idle so that the pager's fragment transactions finish
        // before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag follows the pager adapter's pattern "android:switcher:<pager id>:<position>"; an
        // unknown position gives null and this line throws.
        View page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainb_pager + ":" + position).getView();
        // The pull-to-refresh container wraps the ListView that holds the rows.
        return ((PullToRefreshListView) page.findViewById(R.id.cell_list_view_list)).getRefreshableView();
    }

    static Activity openTask(MainActivity main, ListView list) {
        tap(list, 0);
        // The main screen starts the detail for result; its recorded intent is used to build the
        // detail here.
        Activity detail = start(shadowOf(main).getNextStartedActivityForResult().intent);
        // The detail counts as loaded once its number field has text.
        waitFor(() -> ((TextView) detail.findViewById(R.id.task_detail_number)).length() > 0);
        return detail;
    }

    /** The detail closes after its change, and hands its result to the page that opened it. */
    static void returnFrom(MainActivity main, Activity detail) {
        // The detail finishes on its own after the confirmed change; only then are its result code
        // and data set.
        waitFor(detail::isFinishing);
        ShadowActivity shadow = shadowOf(detail);
        // The detail's own intent lets the main screen match the result to the request it made.
        shadowOf(main).receiveResult(detail.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    static int dot(ListView list) {
        // A new view is built for position 0 on each call, so a later call sees any change made in
        // between.
        return list.getAdapter().getView(0, null, list).findViewById(R.id.item_card_task_dot).getVisibility();
    }

    /** A notification of the push service carrying a task id, as it reaches the app. */
    static void push(String taskId) {
        // Sent with the push service's receive action; extraMap carries JSON {"id":"<taskId>"},
        // and taskId is joined in as is, so it must not contain a quote.
        app().sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE").putExtra("title", "新的写卡任务")
                .putExtra("summary", "您有一个新的充值申请").putExtra("extraMap", "{\"id\":\"" + taskId + "\"}"));
        // Running the looper until idle delivers the broadcast before push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
