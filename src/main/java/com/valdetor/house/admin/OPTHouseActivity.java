/*
 * Lists the houses of the village id passed in the "village_id" extra, fetched page by page
 * through the shared SocketDataManager, with the same reply filtering as the county list. The
 * village id is also written at once to OperateAddActivity.villageId. Every first page starts with
 * a fixed entry with id "0" ahead of the server rows. Tapping that entry, or a house of type "0",
 * records the house and ends the selection by closing the earlier picker screens. Tapping any
 * other house opens OPTRoomActivity. Leaving by the title back button or the back key clears the
 * static selection fields through clearID.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class OPTHouseActivity extends BaseActivity {

    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;

    private View opt_house_list;

    private PullListViewHelper helper;
    private TextAdapter textAdapter;
    private List<TextInfo> infoList;

    private String village_id;//所属小区ID
    private int page=1;
    private LinkWaitDialog dialog;

    private SocketDataManager socketDat;
    private SoceketToDataInterface socketListener;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under "OPTHouseActivity", as the other picker screens register under their
        // own names.
        BaseApplication.addActivity("OPTHouseActivity",this);
        setContentView(R.layout.activity_opthouse);

        infoList=new ArrayList<>();

        socketDat=SocketDataManager.getInstance();
        socketDevice();

        dialog=new LinkWaitDialog(this) {
            @Override
            public void keyDismiss() {
            }
        };

        intent=getIntent();
        village_id=intent.getStringExtra("village_id");

        // Stored statically as soon as the screen opens, so OperateAddActivity sees the village
        // while this list is shown; clearID resets it when the user backs out.
        OperateAddActivity.villageId=village_id;

        initTitle();
        initView();
        page=1;
        selectHouseSocket();
        dialog.show();
    }

    private void initTitle(){
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_sure = findViewById(R.id.cell_title_sure);

        cell_title_name.setText("您的房屋列表");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearID runs before finish, so backing out leaves no part of the village or
                // house choice in OperateAddActivity's static fields.
                clearID();
                finish();
                overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
            }
        });
    }

    private void initView(){
        opt_house_list = findViewById(R.id.opt_house_list);
        helper=new PullListViewHelper(this,opt_house_list) {
            @Override
            public void updateData(int page) {
                OPTHouseActivity.this.page = page;
                selectHouseSocket();
            }

            @Override
            public void OnItemClick(int position) {
                TextInfo info = infoList.get(position);
                // The id and name are recorded before branching, so both the finishing path and
                // the room path carry the chosen house.
                OperateAddActivity.houseId = info.id;
                OperateAddActivity.houseName = info.name;
                // Position 0 is always the fixed entry added in analyData, so it ends selection
                // whatever its type field holds; server houses whose type is "0" end selection
                // here too.
                if("0".equals(info.type)||position==0){
                    finishActivity();
                    // The earlier pickers are removed by the names they registered under, such as
                    // "OPTCountyActivity" in its onCreate, so the flow returns past all of them.
                    BaseApplication.removeActivity("CityOPTActivity");
                    BaseApplication.removeActivity("OPTCountyActivity");
                    BaseApplication.removeActivity("OPTVillageActivity");
                }else{
                    Intent intentA = new Intent();
                    // Houses of any other type go one level deeper, with their id passed as
                    // "house_id".
                    intentA.putExtra("house_id",info.id);
                    startIntent(intentA, OPTRoomActivity.class);
                }
            }
        };

        helper.setMode(PullToRefreshBase.Mode.BOTH);
        helper.setDivider(R.color.main_line, 1,R.color.main_bg);
        helper.setEmptyText("暂无房屋列表");
        helper.setImageIcon(R.drawable.house_bg_icon);
    }

    private void socketDevice(){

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
            if("SUCCESS".equalsIgnoreCase(code)){
                if("getRemoteFile".equals(type)){
                    helper.setRefreshComplete();

                    String get_url=json.optString("url");
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // Only replies for house_select_remote_url are parsed; the refresh has already
                    // ended and the dialog closed for any getRemoteFile success.
                    if(get_url != null&&get_url.startsWith(MyUrl.house_select_remote_url)){
                        String data=json.optString("data");
                        JSONObject jsonData=SocketDataManager.getRemoteBody(data);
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

    private void selectHouseSocket(){
        // The village is sent as villageId together with the token, the device id and the page
        // number.
        String url=MyUrl.house_select_remote_url+"?access_token="+ MyStaticData.access_token+"&mid="+MyStaticData.device_id+"&pageNo="+page+"&villageId="+village_id;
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
        if(page==1){
            // The list is cleared and the fixed entry is added again, so it stays first and
            // appears exactly once. As a result, infoList holds at least 1 item after any page-1
            // reply, and the empty view below is not shown in that case.
            infoList.clear();
            infoList.add(new TextInfo("0","公共区域"));
        }
        // Unlike the county reply, rows come straight from the "data" array and not from a nested
        // "datas".
        JSONArray datas=json.optJSONArray("data");
        int size=0;
        if(datas!=null){
            size = datas.length();
            for(int i=0;i<size;i++){
                JSONObject jsonObj=datas.optJSONObject(i);
                TextInfo info= TextInfo.fromJson(jsonObj);
                // type is read from the row here, then picks the suffix: "0" gets the first
                // suffix, and any other value, including a missing type ("" from optString), gets
                // the second.
                info.type=jsonObj.optString("type");
                if("0".equals(info.type)){
                    info.name=info.name+"(整租)";
                }else{
                    info.name=info.name+"(分租)";
                }
                infoList.add(info);
            }
        }
        if(infoList.size()==0){
            helper.setEmptyShow();
        }else{
            helper.setEmptyDismiss();
            // size counts only server rows and not the fixed entry. For example, a first page with
            // 3 rows gives an infoList of 4, but 3 is what is compared with pageNum.
            if(size<=MyStaticData.pageNum){
                helper.setFinishShow();
            }else{
                helper.setFinishDismiss();
            }
        }
        initAdapter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does the same as the title back button, and returning true
        // consumes the key so the default back handling does not also run.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            clearID();
            finish();
            overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clearID(){
        // The fields are reset to empty strings, not null.
        OperateAddActivity.villageId="";
        OperateAddActivity.houseId="";
        OperateAddActivity.houseName="";
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed and the listener removed before the superclass destroys the screen,
        // so the shared manager no longer calls back into this activity.
        if(dialog.isShowing()){
            dialog.dismiss();
        }
        socketDat.removeSoceketToDataInterface(socketListener);
        super.onDestroy();
    }

}
