/*
 * Lists the counties for the city id passed in the "city_id" extra, page by page, fetched through
 * the shared SocketDataManager. onCreate registers a socket listener, shows a wait dialog and
 * requests page 1. Every reply goes to analyResponse, which acts only on a successful
 * getRemoteFile reply whose url starts with the county endpoint, and then analyData fills infoList
 * and the adapter. Pulling the list stores the helper's page and requests again. Tapping a county
 * stores its name in OperateAddActivity.countyName and opens OPTVillageActivity with its id.
 * onDestroy unregisters the listener.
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

public class OPTCountyActivity extends BaseActivity {

    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;

    private View opt_county_list;

    private PullListViewHelper helper;
    private TextAdapter textAdapter;
    private List<TextInfo> infoList;

    private String city_id;//所属城市ID
    private int page=1;
    private LinkWaitDialog dialog;

    private SocketDataManager socketDat;
    private SoceketToDataInterface socketListener;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under "OPTCountyActivity" so that OPTHouseActivity can later remove this
        // screen by that name once a house is chosen.
        BaseApplication.addActivity("OPTCountyActivity",this);
        setContentView(R.layout.activity_optcounty);

        infoList=new ArrayList<>();

        socketDat=SocketDataManager.getInstance();
        // The listener is set before selectCountySocket runs, so it is in place when the first
        // reply arrives.
        socketDevice();

        dialog=new LinkWaitDialog(this) {
            @Override
            public void keyDismiss() {
            }
        };

        intent=getIntent();
        // If the extra is missing, city_id is null and string concatenation writes the text "null"
        // into the pId parameter.
        city_id=intent.getStringExtra("city_id");

        initTitle();
        initView();

        // Page 1 makes analyData clear infoList when the first reply is parsed.
        page=1;
        selectCountySocket();
        dialog.show();
    }

    private void initTitle(){
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_sure = findViewById(R.id.cell_title_sure);

        cell_title_name.setText("您的区县列表");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
            }
        });
    }

    private void initView(){
        opt_county_list = findViewById(R.id.opt_county_list);
        helper=new PullListViewHelper(this,opt_county_list) {
            @Override
            public void updateData(int page) {
                // The page is stored in the field before the request because analyData reads the
                // field when the reply comes back: a page of 1 replaces the list, and any other
                // page appends to it.
                OPTCountyActivity.this.page = page;
                selectCountySocket();
            }

            @Override
            public void OnItemClick(int position) {
                // position is used directly as an index into infoList.
                TextInfo info = infoList.get(position);
                // countyName is a static field on OperateAddActivity, so the choice persists
                // across the chain of picker screens without being passed back through intents.
                OperateAddActivity.countyName = info.name;
                Intent intentA = new Intent();
                intentA.putExtra("county_id",info.id);
                startIntent(intentA, OPTVillageActivity.class);
            }
        };

        helper.setMode(PullToRefreshBase.Mode.BOTH);
        helper.setDivider(R.color.main_line, 1,R.color.main_bg);
        helper.setEmptyText("暂无区县列表");
        helper.setImageIcon(R.drawable.house_bg_icon);
    }

    private void socketDevice(){

        // Both callbacks hand the raw text to analyResponse; their int code is not used, and the
        // status comes from the JSON "code" field instead.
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

    private void analyResponse(String response){
        JSONObject json=null;
        try {
            json=new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(json!=null){
            String type=json.optString("type");
            String code=json.optString("code");
            // There are three outcomes. SUCCESS is parsed. TRANSFERRING or SCANNING is treated as
            // an interim reply. Anything else, including a missing code (optString gives ""), ends
            // the refresh, closes the dialog and shows the failure toast.
            if("SUCCESS".equalsIgnoreCase(code)){
                if("getRemoteFile".equals(type)){
                    // For a getRemoteFile success, the refresh is ended and the dialog closed
                    // before the url is checked, so a success for another endpoint still stops the
                    // spinner.
                    helper.setRefreshComplete();

                    String get_url=json.optString("url");
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // Only replies whose url starts with select_user_county_remote_url carry
                    // county rows; successes for any other endpoint on the shared manager are
                    // skipped.
                    if(get_url != null&&get_url.startsWith(MyUrl.select_user_county_remote_url)){
                        String data=json.optString("data");
                        JSONObject jsonData=SocketDataManager.getRemoteBody(data);
                        // Only an inner body code of 1 is parsed; any other value leaves the list
                        // as it was.
                        if(jsonData.optInt("code")==1){
                            analyData(jsonData);
                        }
                    }
                }
            }else if ("TRANSFERRING".equalsIgnoreCase(code)||"SCANNING".equalsIgnoreCase(code)){
                // still in progress, wait for the final response
            }else{
                helper.setRefreshComplete();
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                ToastView.setToasd(mContent, getResources().getString(R.string.operate_link_fail));
            }
        }
    }

    private void selectCountySocket(){
        // Paging and the parent city go in the query string, and the params map is sent empty.
        String url=MyUrl.select_user_county_remote_url+"?access_token="+ MyStaticData.access_token+"&mid="+MyStaticData.device_id+"&pageNo="+page+"&pId="+city_id;
        HashMap<String,String> params=new HashMap<>();
        socketDat.getRemoteFile("GET", url, params);
    }

    private void initAdapter(){
        if(textAdapter==null){
            textAdapter = new TextAdapter(this,infoList);
            helper.setAdapter(textAdapter);
        }else{
            textAdapter.notifyDataSetChanged();
        }
    }

    private void analyData(JSONObject json){
        // Page 1 replaces the list; later pages append after the rows already shown.
        if(page==1){
            infoList.clear();
        }
        JSONArray datas=json.optJSONObject("data").optJSONArray("datas");
        int size=0;
        if(datas!=null){
            size = datas.length();
            for(int i=0;i<size;i++){
                JSONObject jsonObj=datas.optJSONObject(i);
                infoList.add(TextInfo.fromJson(jsonObj));
            }
        }
        // The empty view depends on the whole list, so an empty page 2 keeps the earlier rows
        // visible.
        if(infoList.size()==0){
            helper.setEmptyShow();
        }else{
            helper.setEmptyDismiss();
            // The finish marker is shown when this page returned no more than MyStaticData.pageNum
            // rows. For example, if pageNum were 10, replies of 7 or 10 rows show it and a reply
            // of 11 hides it.
            if(size<=MyStaticData.pageNum){
                helper.setFinishShow();
            }else{
                helper.setFinishDismiss();
            }
        }
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the window goes away, and the listener is removed so the
        // singleton manager stops calling back into this destroyed activity.
        if(dialog.isShowing()){
            dialog.dismiss();
        }
        socketDat.removeSoceketToDataInterface(socketListener);
        super.onDestroy();
    }

}
