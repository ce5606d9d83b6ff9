/*
 * UI tests of the landlord's wallet screens, driven through the app against the in-memory backend.
 * mineTab launches the main activity under user 1's saved session and switches to the mine tab.
 * grid then opens a labelled entry, cash opens the withdrawal screen once its submit button shows,
 * and submit enters an amount and taps it. Tests add rows (cardTasks, banks) to the backend while
 * holding its lock, then check the joined screen text, toasts and backend rows. The assertions
 * expect a starting balance of 1280.50 and 860.00 available, and two saved cards for user 1.
 */
package com.valdetor.house.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import backend.Backend;
import cn.mivorio.house.admin.R;

public class WalletTest extends AppTest {

    /** The mine tab of the app started over the landlord's session. */
    static Activity mineTab() {
        // The session is saved before launch() so that the main activity starts as user 1.
        savedSession("landlord-session", "1");
        MainActivity main = (MainActivity) launch();
        // The tab is switched by calling the activity's click handler with the layout3 view.
        // settle() follows so the grid is in place before grid() reads it.
        main.LayoutOnclickMethod(main.findViewById(R.id.layout3));
        settle();
        return main;
    }

    /** Taps the mine tab's grid entry with this label and returns the screen it opens. */
    static Activity grid(Activity main, String label) {
        AdapterView<?> grid = main.findViewById(R.id.mainc_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            // The loop does not stop at a match, so every entry with this label is clicked. A
            // label that matches nothing clicks nothing.
            if (label.equals(((com.valdetor.house.admin.bean.IconInfo) grid.getItemAtPosition(i)).name)) grid.performItemClick(null, i, i);
        }
        return next();
    }

    static ListView list(Activity a, int container) {
        return ((PullToRefreshListView) a.findViewById(container).findViewById(R.id.cell_list_view_list)).getRefreshableView();
    }

    static String screen(Activity a) {
        // The assertions expect the visible texts of the whole window, in layout order, joined by
        // newlines.
        return texts(a.getWindow().getDecorView());
    }

    static JsonObject task(String type, String status, String amount, String addtime) {
        JsonObject t = new JsonObject();
        // Every task shares owner 1, tenant, mobile and card A0001. Its number is "T" plus the
        // digits of addtime, so "2024-06-03 09:00:00" gives T20240603090000, which the detail test
        // waits for.
        for (String[] f : new String[][] {{"ownerId", "1"}, {"no", "T" + addtime.replaceAll("\\D", "")}, {"type", type}, {"cardType", "0"},
                {"status", status}, {"cardOutNo", "A0001"}, {"renderName", "赵租客"}, {"mobile", "13900000001"}, {"gender", "1"},
                {"privateAmount", amount}, {"publicAmount", "10"}, {"payType", "0"}, {"addtime", addtime}}) t.addProperty(f[0], f[1]);
        // The backend is locked while writing, and add returns the stored object, whose "id" the
        // first test reads.
        synchronized (backend) {
            return backend.add("cardTasks", t);
        }
    }

    /** Three tasks of the landlord's; returns the latest. */
    static JsonObject tasks() {
        // Three tasks are added and the last one created has the latest addtime. The wallet shows
        // that task first with 40.0, which equals its privateAmount 30 plus publicAmount 10.
        task("0", "3", "40", "2024-06-02 09:00:00");
        task("1", "3", "20", "2024-06-02 18:00:00");
        return task("1", "1", "30", "2024-06-03 09:00:00");
    }

    private static String user(String key) {
        // User fields are read under the backend lock, so the test sees the values the withdrawal
        // wrote.
        synchronized (backend) {
            return Backend.str(backend.find("users", "1"), key);
        }
    }

    private static CashActivity cash() {
        return cash(grid(mineTab(), "钱包"));
    }

    private static CashActivity cash(Activity wallet) {
        wallet.findViewById(R.id.account_enable_tocash).performClick();
        CashActivity cash = (CashActivity) next();
        // The submit button showing marks the screen as loaded. The tests then rely on the bank
        // list already being filled.
        waitFor(() -> cash.findViewById(R.id.cash_submit).getVisibility() == View.VISIBLE);
        return cash;
    }

    private static void submit(CashActivity cash, String money) {
        ((EditText) cash.findViewById(R.id.cash_enable_money)).setText(money);
        cash.findViewById(R.id.cash_submit).performClick();
        // settle() lets the toast and the backend change happen before the caller checks them.
        settle();
    }

    @Test
    public void walletShowsBalancesAndCardTasks() {
        // This id is expected as the card_task_id extra when the first list row is tapped.
        String latest = Backend.str(tasks(), "id");
        Activity wallet = grid(mineTab(), "钱包");
        // The tenant's name shows only once the card-task list has loaded.
        waitFor(() -> screen(wallet).contains("赵租客"));
        String shown = screen(wallet);
        assertTrue(shown, shown.contains("1280.50") && shown.contains("860.00"));
        // The first row after the heading is the 2024-06-03 task, so the list puts the newest task
        // first.
        assertTrue(shown, shown.contains("交易明细\n2024-06-03 09:00:00\n赵租客\nA0001\n一卡通充值\n40.0\n"));
        ListView rows = list(wallet, R.id.account_list);
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        // The started intent is read without running it, and start(record) then opens the detail
        // screen from it.
        Intent record = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(AccountRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(latest, record.getStringExtra("card_task_id"));
        Activity fields = start(record);
        waitFor(() -> screen(fields).contains("T20240603090000"));
        assertTrue(screen(fields), screen(fields).startsWith("交易详情\n编号\nT20240603090000\n时间\n2024-06-03 09:00:00\n类型\n一卡通充值\n"
                + "金额(元)\n40.0\n支付方式\n线下支付\n租客\n赵租客  13900000001\n卡号\nA0001"));
    }

    @Test
    public void withdrawalIsStoredAndListed() {
        Activity wallet = grid(mineTab(), "钱包");
        CashActivity cash = cash(wallet);
        // 860.00 is available and the fee shown is 2.00.
        assertTrue(screen(cash).contains("860.00\n手续费(元)\n2.00"));
        assertTrue(screen(cash).contains("6222020200112233445\n张房东\n6217000010002233556\n张房东\n指定其他账户"));
        ((ListView) cash.findViewById(R.id.cash_list)).performItemClick(null, 1, 1);
        assertEquals(View.GONE, cash.findViewById(R.id.cash_bank).getVisibility());
        submit(cash, "100");
        assertEquals("提交成功", toast());
        assertTrue(cash.isFinishing());
        // 860.00 minus the 100 withdrawn minus the 2.00 fee gives 758.00, so the fee comes off the
        // balance too.
        assertEquals("758.00", user("enableMoney"));
        wallet.findViewById(R.id.account_enable_cash_record).performClick();
        Activity records = next();
        waitFor(() -> screen(records).contains("申请中"));
        assertTrue(screen(records), screen(records).startsWith("提现记录\n申请中\n"));
        // The record lists the card chosen at position 1 along with amount and fee.
        assertTrue(screen(records), screen(records).contains("6217000010002233556\n提现金额：\n100.00\n手续费：\n2.00\n平台驳回"));
    }

    @Test
    public void withdrawChecksComeInOrder() {
        CashActivity cash = cash();
        // An amount of only a space counts as empty.
        submit(cash, " ");
        assertEquals("请输入提现金额", toast());
        // 859 plus the 2.00 fee is 861, which is more than 860 and is refused. 858 plus 2 is
        // exactly 860 and passes later, leaving 0.00.
        submit(cash, "859");
        assertEquals("账户余额不足", toast());
        ListView banks = cash.findViewById(R.id.cash_list);
        // Position 2, after the two cards, is the other-account entry, which shows the new-card
        // fields.
        banks.performItemClick(null, 2, 2);
        assertEquals(View.VISIBLE, cash.findViewById(R.id.cash_bank).getVisibility());
        String[] empty = {"请输入银行卡号", "请输入开户人姓名", "请输入开户人身份证号码"};
        int[] fields = {R.id.cash_bank_no, R.id.cash_bank_detail, R.id.cash_bank_id};
        // Each pass submits, expects the prompt for the first empty field and then fills it. The
        // checks therefore run as card number, then name, then ID number.
        for (int i = 0; i < 3; i++) {
            submit(cash, "858");
            assertEquals(empty[i], toast());
            ((EditText) cash.findViewById(fields[i])).setText(new String[] {"6228480000111122223", "张房东", "440106198001011234"}[i]);
        }
        submit(cash, "858");
        assertEquals("提交成功", toast());
        assertEquals("0.00", user("enableMoney"));
        // A fresh withdrawal screen lists the card entered above, so it was saved.
        assertTrue(screen(cash()).contains("6228480000111122223\n张房东"));
    }

    @Test
    public void savedCardIsDeletedAndEdited() {
        CashActivity cash = cash();
        ListView banks = cash.findViewById(R.id.cash_list);
        // Deleting the first card leaves one card plus the other-account entry, which is why the
        // count drops to 2 and one bank row remains.
        banks.getChildAt(0).findViewById(R.id.item_bank_delete).performClick();
        waitFor(() -> banks.getAdapter().getCount() == 2);
        assertFalse(screen(cash).contains("6222020200112233445"));
        synchronized (backend) {
            assertEquals(1, backend.list("banks").size());
        }
        // Row 1 is now the other-account entry, and a long click there is not handled. Row 0, a
        // card, is handled and opens the edit screen.
        assertFalse(banks.getOnItemLongClickListener().onItemLongClick(banks, banks.getChildAt(1), 1, 1));
        assertTrue(banks.getOnItemLongClickListener().onItemLongClick(banks, banks.getChildAt(0), 0, 0));
        Activity modify = next();
        assertEquals("6217000010002233556", ((TextView) modify.findViewById(R.id.bank_modify_no)).getText().toString());
        modify.findViewById(R.id.cell_title_sure).performClick();
        // The edit screen opens with an empty ID number, so saving first asks for it.
        assertEquals("请输入开户人身份证号码", toast());
        ((EditText) modify.findViewById(R.id.bank_modify_detail)).setText("张大房东");
        ((EditText) modify.findViewById(R.id.bank_modify_id)).setText("440106198001011235");
        modify.findViewById(R.id.cell_title_sure).performClick();
        waitFor(modify::isFinishing);
        CardTest.backTo(cash);
        // Going back reloads the list with the edited holder name.
        waitFor(() -> screen(cash).contains("6217000010002233556\n张大房东"));
    }

    @Test
    public void twoQuickDeletesRemoveTheirOwnCards() {
        CashActivity cash = cash();
        ListView banks = cash.findViewById(R.id.cash_list);
        // Both deletes are tapped before settle(). Row 1 at that moment is the second card, and
        // both cards must end up gone.
        banks.getChildAt(0).findViewById(R.id.item_bank_delete).performClick();
        banks.getChildAt(1).findViewById(R.id.item_bank_delete).performClick();
        settle();
        assertFalse(screen(cash), screen(cash).contains("6217000010002233556"));
        assertTrue(screen(cash), screen(cash).contains("指定其他账户"));
    }

    @Test
    public void aReloadSelectsTheFirstCardAndHidesTheNewCardFields() {
        CashActivity cash = cash();
        ((ListView) cash.findViewById(R.id.cash_list)).performItemClick(null, 2, 2);
        assertEquals(View.VISIBLE, cash.findViewById(R.id.cash_bank).getVisibility());
        // Going back reloads the list, which selects the first card again and hides the fields the
        // other-account entry showed.
        CardTest.backTo(cash);
        settle();
        assertEquals(View.GONE, cash.findViewById(R.id.cash_bank).getVisibility());
    }

    @Test
    public void withdrawalAfterADeleteGoesToTheMarkedCard() {
        // A third card makes three cards plus the other-account entry. Deleting row 0 leaves 3
        // rows and shifts the selected card from position 1 to 0.
        JsonObject third = new JsonObject();
        for (String[] f : new String[][] {{"ownerId", "1"}, {"bankNo", "6230580000998877665"}, {"acctName", "张房东"}}) third.addProperty(f[0], f[1]);
        synchronized (backend) {
            backend.add("banks", third);
        }
        CashActivity cash = cash();
        ListView banks = cash.findViewById(R.id.cash_list);
        banks.performItemClick(null, 1, 1);
        banks.getChildAt(0).findViewById(R.id.item_bank_delete).performClick();
        waitFor(() -> banks.getAdapter().getCount() == 3);
        submit(cash, "10");
        assertEquals("提交成功", toast());
        synchronized (backend) {
            JsonArray all = backend.list("withdrawals");
            // The newest withdrawal must use the card selected before the delete, not whatever now
            // sits at position 1.
            assertEquals("6217000010002233556", Backend.str(all.get(all.size() - 1).getAsJsonObject(), "bankNo"));
        }
    }
}
