/*
 * Shows the consumption log for one operate record, given as the "operate_id" extra, page by page
 * in a pull-to-refresh list. getData sends id and pageNo through MyHttpConn. On success, Gson maps
 * each row to OperateBillInfo; page 1 replaces the list and later pages append to it.
 * PullListViewHelper shows the empty or finish state and asks for more pages through updateData.
 * Unlike the other screens, it extends plain Activity.
 */
package com.valdetor.house.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valdetor.house.admin.adapter.OperateBillAdapter;
import com.valdetor.house.admin.bean.OperateBillInfo;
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

public class OperateBillActivity extends Activity {
    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;
    private Gson gson;
    private List<OperateBillInfo> infoList;
    private OperateBillAdapter adapter;
    private View operate_bill_pull;
    private PullListViewHelper helper;
    private Intent intent;
    private String operate_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_bill);
        infoList = new ArrayList<>();
        gson = new Gson();
        intent = getIntent();
        // operate_id is read before initPull and getData(1), since every request sends it as "id".
        operate_id = intent.getStringExtra("operate_id");
        initTitle();
        initPull();
        getData(1);
    }

    private void initTitle() {
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_sure = findViewById(R.id.cell_title_sure);
        cell_title_name.setText("消费日志");

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
                        com.galvonex.mylibrary.R.anim.push_left_out);
            }
        });
    }

    private void initPull() {
        operate_bill_pull = findViewById(R.id.operate_bill_pull);
        helper = new PullListViewHelper(this, operate_bill_pull) {
            @Override
            public void updateData(int page) {
                // Both pull directions land here, with the page number supplied by the helper.
                getData(page);
            }

            @Override
            public void OnItemClick(int position) {

            }
        };
        helper.setMode(PullToRefreshBase.Mode.BOTH);
        helper.setDivider(R.color.main_line, 1, R.color.main_bg);
        helper.setEmptyText("暂无明细");
        helper.setImageIcon(R.drawable.oprate_bg_icon);
    }


    private void initAdapter() {
        if (adapter == null) {
            adapter = new OperateBillAdapter(this, infoList);
            helper.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void getData(final int page) {

        String url = MyUrl.operate_charg__url;
        Map<String, String> params = new HashMap<>();
        params.put("id", operate_id);
        params.put("pageNo", page+"");
        // A fresh load sets the helper back to page 1.
        if (page == 1) {
            helper.setPage(1);
        }

        new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // The indicator stops first, so it ends even when the reply has no rows.
                helper.setRefreshComplete();
                // Only page 1 clears earlier rows; later pages are appended.
                if (page == 1) {
                    infoList.clear();
                }
                int lent = 0;
                JSONArray datas = data.optJSONArray("datas");
                if (datas != null) {
                    lent = datas.length();
                    for (int i = 0; i < lent; i++) {
                        // Each element is taken as its JSON string and parsed by Gson into an
                        // OperateBillInfo.
                        infoList.add(gson.fromJson(datas.optString(i), OperateBillInfo.class));
                    }
                }
                if (infoList.size() == 0) {
                    helper.setEmptyShow();
                } else {
                    helper.setEmptyDismiss();
                    // The finish marker hides only when this page had more than
                    // MyStaticData.pageNum rows and pageNo differs from totalPage. For example,
                    // pageNo 1 of totalPage 4 with fewer rows than that still shows it.
                    if (lent > MyStaticData.pageNum && data.optInt("pageNo") != data.optInt("totalPage")) {
                        helper.setFinishDismiss();
                    } else {
                        helper.setFinishShow();
                    }

                }
                // Built once, then only notified, because the adapter holds the same infoList.
                initAdapter();
            }

            @Override
            public void error(String msg, int code) {
                // Failures just stop the indicator and keep what is already listed.
                helper.setRefreshComplete();
            }
        });
    }
}
