/*
 * Shows a paged start log for one operate record, whose id arrives as the "operate_id" extra, in a
 * pull-to-refresh list. getData sends id and pageNo through MyHttpConn. Its success callback maps
 * each row with Gson into infoList and updates the helper's empty and finish states.
 * PullListViewHelper calls getData again for a refresh or a load-more.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valdetor.house.admin.adapter.OperateAwakenAdapter;
import com.valdetor.house.admin.bean.CardOperateInfo;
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

public class OperateAwakenActivity extends BaseActivity {
    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;
    private Gson gson;
    private List<CardOperateInfo> infoList;
    private OperateAwakenAdapter adapter;
    private View operate_awaken_pull;
    private PullListViewHelper helper;
    private Intent intent;
    private String operate_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_awaken);
        infoList = new ArrayList<>();
        initTitle();
        // initPull runs before getData(1) because getData and its callback use helper, and gson is
        // set before any reply can need it.
        initPull();
        gson = new Gson();
        intent = getIntent();
        operate_id = intent.getStringExtra("operate_id");
        getData(1);
    }

    private void initTitle() {
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_sure = findViewById(R.id.cell_title_sure);
        cell_title_name.setText("启动日志");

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
        operate_awaken_pull = findViewById(R.id.operate_awaken_pull);
        helper = new PullListViewHelper(this, operate_awaken_pull) {
            @Override
            public void updateData(int page) {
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
            adapter = new OperateAwakenAdapter(this, infoList);
            helper.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * page comes from onCreate as 1 or from the helper. It is final so the callback can tell a
     * fresh load from an appended one.
     */
    private void getData(final int page) {

        String url = MyUrl.operate_logger_url;
        Map<String, String> params = new HashMap<>();
        params.put("id", operate_id);
        params.put("pageNo", page + "");
        // A fresh load also sets the helper's page back to 1.
        if (page == 1) {
            helper.setPage(1);
        }

        new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // The refresh indicator stops on every successful reply, before parsing.
                helper.setRefreshComplete();
                // Page 1 replaces the list, while other pages add to its end.
                if (page == 1) {
                    infoList.clear();
                }
                int lent = 0;
                JSONArray datas = data.optJSONArray("datas");
                if (datas != null) {
                    lent = datas.length();
                    for (int i = 0; i < lent; i++) {
                        // Each row is read as a JSON string and mapped by Gson onto
                        // CardOperateInfo.
                        infoList.add(gson.fromJson(datas.optString(i), CardOperateInfo.class));
                    }
                }
                if (infoList.size() == 0) {
                    helper.setEmptyShow();
                } else {
                    helper.setEmptyDismiss();
                    // More pages are offered only when this page held more than
                    // MyStaticData.pageNum rows and the returned pageNo differs from totalPage.
                    // For example, pageNo 3 of totalPage 3 shows the finish marker whatever the
                    // row count.
                    if (lent > MyStaticData.pageNum && data.optInt("pageNo") != data.optInt("totalPage")) {
                        helper.setFinishDismiss();
                    } else {
                        helper.setFinishShow();
                    }

                }
                initAdapter();
            }

            @Override
            public void error(String msg, int code) {
                // On error only the indicator stops; the list and its states stay as they were.
                helper.setRefreshComplete();
            }
        });
    }
}
