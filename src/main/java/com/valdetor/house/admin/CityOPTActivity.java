/*
 * Shows the user's cities, fetched over the shared SocketDataManager channel rather than HTTP.
 * onCreate registers a listener, sends the first page request and shows a wait dialog; onDestroy
 * removes the listener. Both listener callbacks feed analyResponse. It acts only on successful
 * getRemoteFile replies whose url starts with the city endpoint, unwraps the body with
 * getRemoteBody, and passes it to analyData, which fills infoList page by page. Failure codes
 * close the dialog and the pull indicator and show a toast. Tapping a city opens OPTCountyActivity
 * with that city's id.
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

public class CityOPTActivity extends BaseActivity{

    /** 城市列表 */
    private View city_opt_list;
    /** 列表 */
    private List<TextInfo> infoList;
    /** 适配器 */
    private TextAdapter textAdapter;

    /**
     * Page sent in the next request; set by onCreate and by the helper's pull callbacks.
     */
    private int page = 1;

    /**
     * Obtained through getInstance, so the listener registered here must be removed in onDestroy.
     */
    private SocketDataManager socketDat;
    private SoceketToDataInterface socketListener;

    // title标题
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;
    private PullListViewHelper helper;

    /**
     * Shown while the first request is pending; closed by any matching reply or failure code.
     */
    private LinkWaitDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.addActivity("CityOPTActivity", this);
        setContentView(R.layout.activity_city_opt);
        infoList = new ArrayList<>();
        socketDat=SocketDataManager.getInstance();
        // The listener is registered before selectCitySocket sends the first request, so that
        // request's reply has somewhere to arrive.
        socketDevice();

        // keyDismiss is left empty.
        dialog=new LinkWaitDialog(this) {
            @Override
            public void keyDismiss() {

            }
        };
        initTitle();
        initView();
        page = 1;
        selectCitySocket();
        // Shown after the request is sent; analyResponse dismisses it only when it is showing.
        dialog.show();
    }

    private void initTitle() {
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_sure = findViewById(R.id.cell_title_sure);
        cell_title_name.setText("您的城市列表");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
            }
        });
    }

    /** 获得组件实例 */
    private void initView() {
        city_opt_list = findViewById(R.id.city_opt_list);
        helper = new PullListViewHelper(this,city_opt_list) {
            @Override
            public void updateData(int page) {
                // A pull sets the page and sends a new socket request; the reply arrives through
                // analyResponse.
                CityOPTActivity.this.page = page;
                selectCitySocket();
            }

            @Override
            public void OnItemClick(int position) {
                // The position given by the helper is used directly as an index into infoList.
                TextInfo info = infoList.get(position);
                Intent intentA = new Intent();
                intentA.putExtra("city_id",info.id);
                startIntent(intentA,OPTCountyActivity.class);
            }
        };
        helper.setMode(PullToRefreshBase.Mode.BOTH);
        // A 1-pixel divider in main_line.
        helper.setDivider(R.color.main_line, 1, R.color.main_bg);
        helper.setEmptyText("暂无城市列表");
        helper.setImageIcon(R.drawable.house_bg_icon);
    }



    private void socketDevice() {
        socketListener = new SoceketToDataInterface() {

            @Override
            public void responseData(int code, String response) {
                // Both callbacks ignore the code argument and parse the response text the same
                // way.
                analyResponse(response);
            }

            @Override
            public void responseSendData(int code, String response) {
                analyResponse(response);
            }

        };
        socketDat.setSoceketToDataInterface(socketListener);
    }

    private void analyResponse(String response){
        JSONObject json = null;
        try {
            // If the text is not valid JSON the trace is printed, json stays null, and the message
            // is ignored entirely.
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            String type = json.optString("type");
            String code = json.optString("code");
            // The status is compared ignoring case, while the type must match exactly. A SUCCESS
            // message of any other type is ignored.
            if ("SUCCESS".equalsIgnoreCase(code)) {
                if ("getRemoteFile".equals(type)) {
                    helper.setRefreshComplete();
                    String get_url = json.optString("url");//地址
                    if(dialog.isShowing()) dialog.dismiss();
                    // The socket is shared, so the reply's url is checked against the city
                    // endpoint. The request url carries a query string, which is why a prefix
                    // match is used.
                    if (get_url != null && get_url.startsWith(MyUrl.select_user_city_remote_url)) {
                        String data = json.optString("data");
                        JSONObject jsonData = SocketDataManager.getRemoteBody(data);
                        // The unwrapped body must carry code 1; otherwise nothing is parsed,
                        // though the indicator and dialog are already closed.
                        if(jsonData.optInt("code") == 1) {
                            analyData(jsonData);
                        }

                    }
                }
            } else if (!"TRANSFERRING".equalsIgnoreCase(code)&& !"SCANNING".equalsIgnoreCase(code)) {
                helper.setRefreshComplete();
                if(dialog.isShowing())dialog.dismiss();
                ToastView.setToasd(mContent, getResources().getString(R.string.operate_link_fail));
            }
        }
    }

    /** 获取城市列表 */
    private void selectCitySocket() {
        // The access token, device id and page go in the query string, so the params map is sent
        // empty.
        String url = MyUrl.select_user_city_remote_url+"?access_token="+ MyStaticData.access_token+"&mid=" +MyStaticData.device_id+"&pageNo="+page;
        HashMap<String,String> params = new HashMap<>();
        socketDat.getRemoteFile("GET", url, params);

    }

    private void initAdapter() {
        if(textAdapter == null){
            textAdapter = new TextAdapter(this,infoList);
            helper.setAdapter(textAdapter);
        }else{
            textAdapter.notifyDataSetChanged();
        }
    }



    /** 解析数据 */
    private void analyData(JSONObject json){
        // The page field is read when the reply arrives: page 1 replaces the list and other pages
        // append.
        if(page == 1){
            infoList.clear();
        }
        int size = 0;
        // Expects a data object in the unwrapped body, holding a datas array.
        JSONArray datas = json.optJSONObject("data").optJSONArray("datas");
        if(datas != null) {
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
            // Same footer rule as the other lists: a page of at most MyStaticData.pageNum items
            // shows the end-of-list footer.
            if (size <= MyStaticData.pageNum) {
                helper.setFinishShow();
            } else {
                helper.setFinishDismiss();
            }
        }
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed and the listener removed before super, so the shared socket manager
        // stops calling into this finished screen.
        if(dialog.isShowing()) dialog.dismiss();
        socketDat.removeSoceketToDataInterface(socketListener);
        super.onDestroy();
    }
}
