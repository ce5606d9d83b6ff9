/*
 * Checks the income screen reached from the mine tab's detail button. Two card tasks are seeded in
 * the shared backend, and then each listing page is read as text. The pages are told apart by
 * their status_temp argument. Clicking the tabs must recolour the chosen tab and resize the
 * indicator line. The other button switches to the other set of pages.
 */
package com.valdetor.house.admin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import cn.mivorio.house.admin.R;

public class IncomeTest extends AppTest {

    private static final String END = "没有更多数据了\n";

    /** What the IncomeFragment page with this status_temp lists. */
    private static String page(Activity income, int status) {
        for (Fragment f : ((FragmentActivity) income).getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("status_temp") == status) return texts(f.getView());
        }
        return "";
    }

    private static int color(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void incomeListsEachPageFromTheStandIn() {
        // The backend's lock is held while the list is cleared, as every other direct backend
        // access in these tests does.
        synchronized (backend) {
            backend.list("cardTasks").asList().clear();
        }
        WalletTest.tasks();
        WalletTest.task("1", "3", "15", "2024-05-28 10:00:00");
        WalletTest.task("2", "3", "40", "2024-05-29 10:00:00");
        Activity main = WalletTest.mineTab();
        main.findViewById(R.id.mainc_detail).performClick();
        Activity income = next();
        // Pages load asynchronously, so the test waits for page 5 to show rows before reading
        // pages 4 and 5.
        waitFor(() -> !page(income, 5).isEmpty());
        assertEquals("2024-06-02\n80.00\n2024-05-28\n25.00\n" + END, page(income, 4));
        // Page 5 groups by month: the same 80.00 and 25.00 appear under 2024-06 and 2024-05.
        assertEquals("2024-06\n80.00\n2024-05\n25.00\n" + END, page(income, 5));
        int on = income.getResources().getColor(R.color.main_color);
        income.findViewById(R.id.income_detailin_state2).performClick();
        assertEquals(on, color(income, R.id.income_detailin_state2));
        // After the second tab is picked, the indicator line spans half the screen width.
        assertEquals(income.getResources().getDisplayMetrics().widthPixels / 2, income.findViewById(R.id.income_detailin_line).getWidth());

        income.findViewById(R.id.income_detail_to).performClick();
        assertEquals(View.GONE, income.findViewById(R.id.income_detailin_ll).getVisibility());
        waitFor(() -> !page(income, 2).isEmpty());
        // Page 0 totals 40.50 (20.00 + 12.50 + 4.00 + 4.00). Pages 1 and 2 regroup that same sum.
        assertEquals("2024-06-01\n20.00\n2024-05-30\n12.50\n2024-03-12\n4.00\n2024-03-11\n4.00\n" + END, page(income, 0));
        // The two March days, 4.00 each, merge into 8.00 for 2024-03.
        assertEquals("2024-06\n20.00\n2024-05\n12.50\n2024-03\n8.00\n" + END, page(income, 1));
        // The per-house totals, 32.50 and 8.00, again add up to 40.50.
        assertEquals("幸福小区  1栋101\n32.50\n幸福小区  2栋201A室\n8.00\n" + END, page(income, 2));
        income.findViewById(R.id.income_detail_state3).performClick();
        assertEquals(on, color(income, R.id.income_detail_state3));
        // With the third tab chosen, the line is a third of the screen wide.
        assertEquals(income.getResources().getDisplayMetrics().widthPixels / 3, income.findViewById(R.id.income_detail_line).getWidth());
    }
}
