/*
 * Shows income details in two tab groups that the top toggle swaps between. One group has three
 * pages (paid, expected income, pending) and the other has two (credited, awaiting credit). Each
 * group is a ViewPager of IncomeFragment instances, and each fragment is told which list to show
 * by a "status_temp" argument: 0 to 2 for the first group, 4 and 5 for the second. An underline
 * bar in each group is sized to one tab and slides under the tabs as its pager scrolls. One click
 * listener serves the back button, the toggle and every tab label. cate_temp and status_temp track
 * the current category and the highlighted tab.
 */
package com.valdetor.house.admin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.adapter.MyFragmentPagerAdapter;
import com.valdetor.house.admin.fragment.IncomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 收入明细
 */
public class IncomeDetailActivity extends BaseFragmentActivity {
    /**
     * 返回按钮
     */
    private View income_detail_back;
    /**
     * 进账相关
     */
    private TextView income_detail_come;
    /**
     * 已付款、预计收入、待付款
     */
    private TextView[] income_status = new TextView[3];
    /**
     * 进账相关--已入账、待入账
     */
    private TextView income_detailin_state1, income_detailin_state2;
    /**
     * 动画条
     */
    private View income_detail_line, income_detailin_line;

    /**
     * 支出相关
     */
    private TextView income_detail_to;
    /**
     * 切换显示的VIEW
     */
    private View income_detailto_ll, income_detailin_ll;
    /**
     * 已付款、预计收入、待付款（内容）
     */
    private ViewPager income_detail_pager;
    /**
     * 收入模块Fragment容器
     */
    private List<Fragment> fragments;
    private MyFragmentPagerAdapter pagerAdapter;
    /**
     * 进账相关
     * 已入账、待入账
     */
    private ViewPager income_detailin_pager;
    /**
     * 收入模块-进账Fragment容器
     */
    private List<Fragment> inFragments;
    /**
     * Backs the two-page pager and is kept apart from pagerAdapter, so each pager has its own
     * fragment list.
     */
    private MyFragmentPagerAdapter inPagerAdapter;
    /**
     * 屏幕的宽度(进账:动画条)
     */
    private int screen_width;
    /**
     * 动画条的宽度(已付款、预计收入、待付款)
     */
    private int line_width;
    /**
     * 滑动位移
     */
    private float tansX = 0;
    /**
     * 记录之前被选中的状态
     */
    private int status_temp = 0;
    /**
     * 记录类别
     * 0:进账||1:支出
     */
    private int cate_temp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_detail);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screen_width = displayMetrics.widthPixels;
        // A third of the screen, because the first group has three tabs; a 1080 px screen gives
        // 360 px, and integer division drops any remainder (1081 also gives 360).
        line_width = screen_width / 3;
        fragments = new ArrayList<Fragment>();
        inFragments = new ArrayList<Fragment>();
        // The click listeners set here only reach the pagers when a view is clicked, so the pagers
        // assigned later in initPager1 and initPager2 exist before any click can arrive.
        initView();//初始化进账、支出View
        initPager1();
        initPager2();
    }

    private void initView() {
        income_detail_back = findViewById(R.id.income_detail_back);
        income_detail_come = findViewById(R.id.income_detail_come);
        income_detail_to = findViewById(R.id.income_detail_to);

        income_status[0] = findViewById(R.id.income_detail_state1);
        income_status[1] = findViewById(R.id.income_detail_state2);
        income_status[2] = findViewById(R.id.income_detail_state3);

        income_detailin_state1 = findViewById(R.id.income_detailin_state1);
        income_detailin_state2 = findViewById(R.id.income_detailin_state2);
        income_detailin_line = findViewById(R.id.income_detailin_line);

        income_detailto_ll = findViewById(R.id.income_detailto_ll);
        income_detailin_ll = findViewById(R.id.income_detailin_ll);

        income_detailin_pager = findViewById(R.id.income_detailin_pager);

        income_detail_back.setOnClickListener(onclick);
        income_detail_come.setOnClickListener(onclick);
        income_detail_to.setOnClickListener(onclick);
        income_status[0].setOnClickListener(onclick);
        income_status[1].setOnClickListener(onclick);
        income_status[2].setOnClickListener(onclick);
        income_detailin_state1.setOnClickListener(onclick);
        income_detailin_state2.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.income_detail_back:
                    finish();
                    overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
                    break;
                case R.id.income_detail_come://点击进账
                    // The screen starts in category 0, so tapping the active category skips the
                    // restyling; only a real switch swaps the backgrounds, the text colours and
                    // which container is visible.
                    if (cate_temp != 0) {
                        cate_temp = 0;
                        // A resource id of 0 clears the background, so only the selected side of
                        // the toggle keeps its rounded highlight.
                        income_detail_to.setBackgroundResource(0);
                        income_detail_to.setTextColor(getResources().getColor(com.galvonex.mylibrary.R.color.white));
                        income_detail_come.setBackgroundResource(R.drawable.income_button_left);
                        income_detail_come.setTextColor(getResources().getColor(R.color.main_color));
                        income_detailto_ll.setVisibility(View.GONE);
                        income_detailin_ll.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.income_detail_to://点击支出
                    if (cate_temp != 1) {
                        cate_temp = 1;
                        income_detail_come.setBackgroundResource(0);
                        income_detail_come.setTextColor(getResources().getColor(com.galvonex.mylibrary.R.color.white));
                        income_detail_to.setBackgroundResource(R.drawable.income_button_rigth);
                        income_detail_to.setTextColor(getResources().getColor(R.color.main_color));
                        income_detailto_ll.setVisibility(View.VISIBLE);
                        income_detailin_ll.setVisibility(View.GONE);
                    }
                    break;
                case R.id.income_detail_state1://第一个
                    // Only the page is changed here; the tab colour and the bar position then
                    // follow from the pager's page-change listener, just as they do for a swipe.
                    income_detail_pager.setCurrentItem(0);
                    break;
                case R.id.income_detail_state2://第二个
                    income_detail_pager.setCurrentItem(1);
                    break;
                case R.id.income_detail_state3://第三个
                    income_detail_pager.setCurrentItem(2);
                    break;
                case R.id.income_detailin_state1://已入账
                    income_detailin_pager.setCurrentItem(0);
                    break;
                case R.id.income_detailin_state2://待入账
                    income_detailin_pager.setCurrentItem(1);
                    break;
            }

        }
    };

    /**
     * Pager1--已付款、预计收入、待付款
     */
    private void initPager1() {
        income_detail_pager = findViewById(R.id.income_detail_pager);
        income_detail_line = findViewById(R.id.income_detail_line);
        // The width is applied in a posted Runnable, so it runs on the UI thread after onCreate
        // has returned.
        income_detail_line.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = income_detail_line.getLayoutParams();
                params.width = line_width;
                income_detail_line.setLayoutParams(params);
            }
        });
        // A limit of 3 is more than the two neighbours any of the three pages can have, so all
        // three fragments stay alive while the user switches tabs.
        income_detail_pager.setOffscreenPageLimit(3);

        income_detail_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The bar moves one tab width per page. For example, with a 360 px line_width,
                // position 1 and offset 0.5 give 540 px, halfway between the second and third
                // tabs.
                tansX = line_width * (position + positionOffset);
                income_detail_line.setTranslationX(tansX);
            }

            @Override
            public void onPageSelected(int position) {
                // Restores the previously selected tab to the plain colour before highlighting the
                // new one. Going from page 0 to page 2 greys tab 0, colours tab 2 and stores 2.
                income_status[status_temp].setTextColor(getResources().getColor(R.color.main_text3));
                income_status[position].setTextColor(getResources().getColor(R.color.main_color));
                status_temp = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        IncomeFragment fragment0 = new IncomeFragment();
        // Arguments are attached before the fragments reach the adapter, so each one knows its
        // list from the start.
        sendBundle(fragment0, 0);
        IncomeFragment fragment1 = new IncomeFragment();
        sendBundle(fragment1, 1);
        IncomeFragment fragment2 = new IncomeFragment();
        sendBundle(fragment2, 2);

        fragments.add(fragment0);
        fragments.add(fragment1);
        fragments.add(fragment2);

        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        income_detail_pager.setAdapter(pagerAdapter);
    }

    /**
     * Pager2--已入账、待入账
     */
    private void initPager2() {
        income_detailin_pager = findViewById(R.id.income_detailin_pager);
        income_detailin_line = findViewById(R.id.income_detailin_line);
        income_detailin_line.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = income_detailin_line.getLayoutParams();
                // Half the screen, because this group has two tabs, so one bar width equals one
                // tab.
                params.width = screen_width/2;
                income_detailin_line.setLayoutParams(params);
            }
        });
        income_detailin_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Shares the tansX field with the first pager, but each listener overwrites it
                // before use. On a 1080 px screen, position 0 and offset 0.25 give 540 × 0.25 =
                // 135 px.
                tansX = (screen_width / 2) * (position + positionOffset);
                income_detailin_line.setTranslationX(tansX);
            }

            @Override
            public void onPageSelected(int position) {
                // With only two pages, any position other than 0 means the second tab; both labels
                // are set each time, so no previous selection needs to be tracked.
                if (position == 0) {//已入账
                    income_detailin_state2.setTextColor(getResources().getColor(R.color.main_text3));
                    income_detailin_state1.setTextColor(getResources().getColor(R.color.main_color));
                } else {//待入账
                    income_detailin_state1.setTextColor(getResources().getColor(R.color.main_text3));
                    income_detailin_state2.setTextColor(getResources().getColor(R.color.main_color));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        IncomeFragment fragment0 = new IncomeFragment();
        // Codes 4 and 5 select the credited and awaiting-credit lists, following the codes listed
        // on sendBundle.
        sendBundle(fragment0, 4);
        IncomeFragment fragment1 = new IncomeFragment();
        sendBundle(fragment1, 5);

        inFragments.add(fragment0);
        inFragments.add(fragment1);

        inPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), inFragments);
        income_detailin_pager.setAdapter(inPagerAdapter);
    }

    /**
     * @param fragment
     * @param bundle_temp 0:已付款||1:预计收入||2:待付款||4:已入账||5:待入账
     */
    private void sendBundle(IncomeFragment fragment, int bundle_temp) {
        // A new Bundle per fragment, so no two pages share one arguments object; the fragment
        // reads the code under the key "status_temp".
        Bundle bundle = new Bundle();
        bundle.putInt("status_temp", bundle_temp);
        fragment.setArguments(bundle);
    }
}
