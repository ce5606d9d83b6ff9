/*
 * Paged list of withdrawal records driven by a PullListViewHelper. onResume resets page to 1 and
 * loads; pulls on the list call updateData, which sets page and loads again. Each reply either
 * replaces infoList (first page) or appends to it. The reply also sets the helper's empty view and
 * end-of-list footer from the total size and the count just received. isRefresh stays true until
 * the first successful reply.
 */
package com.valdetor.house.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.utils.DisplayUtil;
import com.valdetor.house.admin.adapter.CashRecordAdapter;
import com.valdetor.house.admin.bean.CashInfo;
import com.valdetor.house.admin.factory.PullListViewHelper;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashRecordActivity extends BaseActivity{
    /** 提现记录列表*/
    private View cash_record_list;
    /** 序列化 */
    private Gson gson;
    /** 提现记录列表数据 */
    private List<CashInfo> infoList;
    /** 适配器 */
    private CashRecordAdapter adapter;

    /**
     * Page to request next; set to 1 by onResume or to the helper's page by updateData.
     */
    private int page;
    /** 首次加载时为true，加载成功后为false */
    private boolean isRefresh;

    // title标题
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;

    private PullListViewHelper helper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_record);
        infoList = new ArrayList<>();
        isRefresh = true;
        gson = new Gson();
        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        getData();
    }

    private void initTitle() {
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_sure = findViewById(R.id.cell_title_sure);
        cell_title_name.setText("提现记录");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
            }
        });
    }

    private void initView(){
        cash_record_list = findViewById(R.id.cash_record_list);
        // The helper reports pulls through updateData and taps through OnItemClick.
        helper = new PullListViewHelper(this,cash_record_list) {
            @Override
            public void updateData(int page) {
                CashRecordActivity.this.page = page;
                getData();
            }

            @Override
            public void OnItemClick(int position) {

            }
        };
        // BOTH enables pull-down refresh and pull-up load more.
        helper.setMode(PullToRefreshBase.Mode.BOTH);
        // The 8dp divider height is converted to pixels before being handed to the helper.
        helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(this,8),R.color.main_bg);
        helper.setEmptyText("暂无提现记录");
        helper.setImageIcon(R.drawable.money_empty_icon);
    }

    private void initAdapter() {
        // Created and attached once; later replies reuse the same infoList and only notify the
        // adapter.
        if (adapter == null) {
            adapter = new CashRecordAdapter(mContent, infoList);
            helper.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /** 获取数据 */
    private void getData(){
        String url = MyUrl.wallet_draw_list_url;
        Map<String,String> params = new HashMap<>();
        params.put("pageNo",page+"");
        // When onResume restarts at page 1, the helper's own counter is reset too, so the next
        // pull-up asks for page 2.
        if(page == 1) {
            helper.setPage(1);
        }
        // the page this request asks for; a later pull or resume changes the field before the reply
        final int requestPage = page;
        new MyHttpConn(this,isRefresh).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                isRefresh = false;
                // Ends the pull indicator whether or not the reply has records.
                helper.setRefreshComplete();
                // Only a first-page reply clears the list; later pages append. For example, 10
                // records on page 1 and then 4 on page 2 leave 14 rows.
                if(requestPage == 1){
                    infoList.clear();
                }
                int lent = 0;
                JSONArray datas = data.optJSONArray("datas");
                if(datas!=null) {
                    lent = datas.length();
                    for (int i = 0; i < lent; i++) {
                        String gsonStr = datas.optString(i);
                        infoList.add(gson.fromJson(gsonStr, CashInfo.class));
                    }
                }
                // The empty view depends on the whole list, so an empty later page after earlier
                // records still shows the records.
                if (infoList.size() == 0) {
                    helper.setEmptyShow();
                } else {
                    helper.setEmptyDismiss();
                    // If this page held no more than MyStaticData.pageNum records, the end-of-list
                    // footer shows; an empty later page also shows it.
                    if (lent <= MyStaticData.pageNum) {
                        helper.setFinishShow();
                    } else {
                        helper.setFinishDismiss();
                    }
                }
                initAdapter();
            }

            @Override
            public void error(String msg, int code) {
                // On failure only the pull indicator stops; the list and isRefresh stay as they
                // were.
                helper.setRefreshComplete();
            }
        });
    }

}
