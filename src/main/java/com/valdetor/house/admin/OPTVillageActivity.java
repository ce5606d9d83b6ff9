/*
 * Lists the residential areas of one county, given as the "county_id" extra, with pull-to-refresh
 * paging in both directions. Requests go out through the shared SocketDataManager with the current
 * page number. Replies come back to the listener registered in onCreate, which passes them through
 * analyResponse to analyData. PullListViewHelper owns the list, empty view and finish marker, and
 * its updateData callback sets page and resends the request. Picking a row stores the area's name
 * on OperateAddActivity and opens OPTHouseActivity with its id.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.adapter.TextAdapter;
import com.valdetor.house.admin.bean.TextInfo;
import com.valdetor.house.admin.factory.PullListViewHelper;
import com.valdetor.house.admin.interfaces.SoceketToDataInterface;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;
import com.valdetor.house.admin.utils.SocketDataManager;
import com.valdetor.house.admin.views.LinkWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPTVillageActivity extends BaseActivity {
    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;
    private SocketDataManager socketDat;
    private SoceketToDataInterface socketListener;
    private LinkWaitDialog dialog;
    private View opt_village_list;
    private TextAdapter textAdapter;
    private Intent intent;
    private List<TextInfo> infoList;
    private String county_id;
    /**
     * Page to request next; set by the helper's callback, and it decides in analyData whether the
     * list is replaced or appended to.
     */
    private int page = 1;
    private PullListViewHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under this name so OPTRoomActivity can remove this screen once a room is
        // chosen.
        BaseApplication.addActivity("OPTVillageActivity",this);
        setContentView(R.layout.activity_optvillage);

        infoList = new ArrayList<>();

        socketDat = SocketDataManager.getInstance();
        // The listener is in place before selectVillageSocket sends the first request, so its
        // reply reaches analyResponse.
        socketDevice();
        dialog = new LinkWaitDialog(this) {
            @Override
            public void keyDismiss() {

            }
        };

        intent = getIntent();
        county_id = intent.getStringExtra("county_id");
        initTitle();
        initView();
        page = 1;
        selectVillageSocket();
        dialog.show();

    }

    private void initTitle() {
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_sure = findViewById(R.id.cell_title_sure);
        cell_title_name.setText("您的小区列表");

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
                        com.galvonex.mylibrary.R.anim.push_left_out);
            }
        });
    }

    private void initView() {

        opt_village_list = findViewById(R.id.opt_village_list);
        helper = new PullListViewHelper(this, opt_village_list) {

            @Override
            public void updateData(int page) {
                // The page is stored on the activity before resending because selectVillageSocket
                // and analyData both read the field, not a parameter.
                OPTVillageActivity.this.page = page;
                selectVillageSocket();
            }

            @Override
            public void OnItemClick(int position) {
                TextInfo info = infoList.get(position);
                // Only the name is kept on OperateAddActivity; the id travels to the next screen
                // as the "village_id" extra.
                OperateAddActivity.villageName = info.name;

                Intent intentA = new Intent();
                intentA.putExtra("village_id", info.id);
                startIntent(intentA, OPTHouseActivity.class);
            }
        };

        // BOTH enables pull-down refresh and pull-up load-more, and each one ends in updateData.
        helper.setMode(PullToRefreshBase.Mode.BOTH);
        helper.setDivider(R.color.main_line, 1, R.color.main_bg);
        helper.setEmptyText("暂无小区列表");
        helper.setImageIcon(R.drawable.house_bg_icon);
    }

    /**
     * service
     */
    private void socketDevice() {
        socketListener = new SoceketToDataInterface() {

            @Override
            public void responseData(int code, String response) {


                analyResponse(response);
            }

            @Override
            public void responseSendData(int code, String response) {


                analyResponse(response);

            }
        };
        socketDat.setSoceketToDataInterface(socketListener);
    }

    private void analyResponse(String response) {
        JSONObject json = null;
        try {
            //服务器返回数据
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            String type = json.optString("type");
            String code = json.optString("code");
            if ("SUCCESS".equalsIgnoreCase(code)) {
                if ("getRemoteFile".equals(type)) {
                    // Unlike the room screen, this ends the refresh and the dialog for any
                    // getRemoteFile success before the url is checked.
                    helper.setRefreshComplete();
                    String get_url = json.optString("url");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Only replies to the village list url are parsed, and their body is used only
                    // when its inner code is 1.
                    if (get_url != null && get_url.startsWith(MyUrl.select_user_village_remote_url)) {


                        String data = json.optString("data");
                        JSONObject jsonData = SocketDataManager.getRemoteBody(data);
                        if (jsonData.optInt("code") == 1) {
                            analyData(jsonData);
                        }
                    }

                }
            } else if ("TRANSFERRING".equalsIgnoreCase(code) || "SCANNING".equalsIgnoreCase(code)) {

            } else {
                // Any other code stops the refresh, ends the wait and shows the link-failure
                // toast; the list keeps its rows.
                helper.setRefreshComplete();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastView.setToasd(mContent, getResources().getString(R.string.operate_link_fail));
            }


            //json!=null
        }
    }

    /**
     * 链接socket
     */
    private void selectVillageSocket() {

        // Example: page 2 and county "5" give ...&pageNo=2&CountyId=5 after the token and device
        // id. Values are not URL-encoded.
        String url = MyUrl.select_user_village_remote_url + "?access_token=" + MyStaticData.access_token +
                "&mid=" + MyStaticData.device_id + "&pageNo=" + page + "&CountyId=" + county_id;

        HashMap<String, String> pars = new HashMap<String, String>();
        socketDat.getRemoteFile("GET", url, pars);
    }


    private void initAdapter() {
        if (textAdapter == null) {
            textAdapter = new TextAdapter(this, infoList);
            helper.setAdapter(textAdapter);
        } else {
            textAdapter.notifyDataSetChanged();
        }

    }

    private void analyData(JSONObject json) {
        // Page 1 replaces the list, while higher pages append to it.
        if (page == 1) {
            infoList.clear();
        }
        // Rows sit under data.datas; a missing datas array adds nothing.
        JSONArray datas = json.optJSONObject("data").optJSONArray("datas");
        int size = 0;
        if (datas != null) {
            size = datas.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObj = datas.optJSONObject(i);
                infoList.add(TextInfo.fromJson(jsonObj));
            }
        }
        if (infoList.size() == 0) {
            helper.setEmptyShow();
        } else {
            helper.setEmptyDismiss();
            // A page with no more rows than MyStaticData.pageNum counts as the last. With a limit
            // of 10, a page of 7 rows shows the finish marker and a page of 11 hides it.
            if (size <= MyStaticData.pageNum) {
                helper.setFinishShow();
            } else {
                helper.setFinishDismiss();
            }
        }
        // The adapter is created on the first data and only notified after that, since infoList
        // stays the same list object.
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog and removing the listener keep the shared manager from reaching
        // into this destroyed screen.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        socketDat.removeSoceketToDataInterface(socketListener);
        super.onDestroy();
    }
}
