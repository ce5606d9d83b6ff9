/*
 * Shows the rooms of one house, given as the "house_id" extra, so the user can pick one for
 * OperateAddActivity. onCreate registers a reply listener on the shared SocketDataManager, sends
 * one GET through getRemoteFile and shows a wait dialog. The reply comes back through
 * analyResponse, which filters it and hands the body to analyData to fill infoList and the
 * adapter. Picking a row writes the room id and name into static fields of OperateAddActivity and
 * closes the chain of selection screens. Going back clears those fields instead, and onDestroy
 * removes the listener.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.galvonex.views.ToastView;
import com.valdetor.house.admin.adapter.TextAdapter;
import com.valdetor.house.admin.bean.TextInfo;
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

public class OPTRoomActivity extends BaseActivity {
    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;
    private SocketDataManager socketDat;
    private SoceketToDataInterface socketListener;
    private LinkWaitDialog dialog;
    private View opt_room_empty;
    private ListView opt_room_list;
    private TextAdapter textAdapter;
    private Intent intent;
    private List<TextInfo> infoList;
    /**
     * House whose rooms are requested; read once from the intent and sent as the houseId query
     * parameter.
     */
    private String house_id;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_optroom);

        infoList = new ArrayList<>();

        socketDat = SocketDataManager.getInstance();
        // The reply listener is registered before selectRoomSocket() sends the request, so the
        // reply is passed to analyResponse.
        socketDevice();
        // Wait dialog shown right after the request goes out and dismissed on a matching reply, on
        // a failure code or in onDestroy; keyDismiss does nothing here.
        dialog = new LinkWaitDialog(this) {
            @Override
            public void keyDismiss() {

            }
        };

        intent = getIntent();
        house_id = intent.getStringExtra("house_id");
        // initTitle and initView run before the request is sent because the reply handler writes
        // into opt_room_list and opt_room_empty.
        initTitle();
        initView();
        page = 1;
        selectRoomSocket();
        dialog.show();

    }

    private void initTitle() {
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_sure = findViewById(R.id.cell_title_sure);
        cell_title_name.setText("您的房间列表");

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backing out resets the shared room selection to empty strings before the screen
                // closes.
                clearID();
                finish();
                overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
                        com.galvonex.mylibrary.R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        opt_room_list = findViewById(R.id.opt_room_list);
        opt_room_empty = findViewById(R.id.opt_room_empty);

        opt_room_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes infoList directly, so row 0 is the fixed entry with id "0" that
                // analyData puts first.
                TextInfo info = infoList.get(position);
                OperateAddActivity.roomId = info.id;
                OperateAddActivity.roomName = info.name;
                // After the choice is stored, the earlier selection screens are removed by the
                // names they register under in BaseApplication; OPTVillageActivity, for one,
                // registers with its class name.
                finishActivity();
                BaseApplication.removeActivity("CityOPTActivity");
                BaseApplication.removeActivity("OPTCountyActivity");
                BaseApplication.removeActivity("OPTVillageActivity");
                BaseApplication.removeActivity("OPTHouseActivity");
            }
        });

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

    /**
     * Handles every reply the manager delivers, and text that is not valid JSON is only logged. A
     * case-insensitive "SUCCESS" code with type "getRemoteFile" and a url starting with the room
     * list url is unwrapped by getRemoteBody. That body is passed on only when its inner code is
     * 1, and other success replies are ignored.
     */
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
                    String get_url = json.optString("url");
                    if (get_url != null && get_url.startsWith(MyUrl.romm_list_remote_url)) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String data = json.optString("data");
                        JSONObject jsonData = SocketDataManager.getRemoteBody(data);
                        if (jsonData.optInt("code") == 1) {
                            analyData(jsonData);
                        }

                    }
                }
            } else if ("TRANSFERRING".equalsIgnoreCase(code) || "SCANNING".equalsIgnoreCase(code)) {

            } else {

                // Any other code ends the wait and shows the link-failure toast, leaving the list
                // unchanged.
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
    private void selectRoomSocket() {

        // Example: house_id "12" gives the room list url followed by
        // ?access_token=<token>&mid=<device id>&houseId=12. Values are joined without URL
        // encoding, and the parameter map stays empty.
        String url = MyUrl.romm_list_remote_url + "?access_token=" + MyStaticData.access_token +
                "&mid=" + MyStaticData.device_id + "&houseId=" + house_id;

        HashMap<String, String> pars = new HashMap<String, String>();
        socketDat.getRemoteFile("GET", url, pars);
    }


    private void initAdapter() {

        // The adapter is built once around infoList; later replies refill that same list and only
        // notify.
        if (textAdapter == null) {
            textAdapter = new TextAdapter(this, infoList);
            opt_room_list.setAdapter(textAdapter);
        } else {
            textAdapter.notifyDataSetChanged();
        }

    }


    private void analyData(JSONObject json) {
        // Each reply replaces the whole list; this screen does no paging.
        infoList.clear();

        // A fixed entry with id "0" titled "公共区域" always heads the list, ahead of the rooms from
        // the server.
        infoList.add(new TextInfo("0", "公共区域"));

        JSONArray datas = json.optJSONArray("data");
        if (datas != null) {
            int size = datas.length();
            for (int i = 0; i < size; i++) {
                // Each element goes through TextInfo.fromJson, which supplies the id and name the
                // click handler reads.
                JSONObject jsonObj = datas.optJSONObject(i);
                infoList.add(TextInfo.fromJson(jsonObj));
            }
        }
        if (infoList.size() == 0) {
            opt_room_empty.setVisibility(View.VISIBLE);
        } else {
            opt_room_empty.setVisibility(View.GONE);
        }
        initAdapter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key repeats the title back button: clear the selection, finish, play
        // the slide animation, and consume the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearID();
            finish();
            overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
                    com.galvonex.mylibrary.R.anim.push_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clearID() {
        OperateAddActivity.roomId = "";
        OperateAddActivity.roomName = "";
    }


    @Override
    protected void onDestroy() {

        // Dismissing the dialog keeps its window from outliving the activity, and removing the
        // listener stops the shared manager from calling into this finished screen.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        socketDat.removeSoceketToDataInterface(socketListener);
        super.onDestroy();
    }
}
