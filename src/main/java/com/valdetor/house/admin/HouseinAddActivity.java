/*
 * Lets the user pick one room of a house from a list, either to check a tenant into it or to
 * choose where a device goes. The "entry_temp" extra sets the mode. Mode 0 loads rooms over HTTP
 * and, on a click, posts the tenant and room link. Mode 1 asks for the same room list through the
 * shared SocketDataManager and hands the picked room's id and name back to the caller. Both load
 * paths end in analyGetRoomList, which rebuilds infoList, switches the empty view and refreshes
 * the adapter. The list reloads on every onResume, and the socket listener is removed in
 * onDestroy.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.adapter.TextAdapter;
import com.valdetor.house.admin.bean.HouseOperateInfo;
import com.valdetor.house.admin.bean.TextInfo;
import com.valdetor.house.admin.interfaces.SoceketToDataInterface;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;
import com.valdetor.house.admin.utils.SocketDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择添加的房间
 *
 */
public class HouseinAddActivity extends BaseActivity {

    /**
     * 房源ID
     */
    private String house_id;
    /**
     * 租客ID
     */
    private String tenant_id;
    /**
     * 租客Name
     */
    private String tenant_name;
    /**
     * Read once in onCreate and never changed, so the title, the load path and the click action
     * all stay in one mode for the life of the screen.
     */
    private int entry_temp;//0:从添加租客入住界面进入||1:设备添加界面进入
    /**
     * 左上角返回按钮
     */
    private ImageView cell_title_back;
    private TextView cell_title_name;
    /**
     * 右上角添加按钮
     */
    private ImageView cell_title_commit;
    private TextView cell_title_sure;
    /**
     * 租客名称
     */
    private TextView housein_add_name;
    /**
     * 房间列表
     */
    private ListView housein_add_list;
    /**
     * 列表数据
     */
    private List<TextInfo> infoList;
    /**
     * 列表适配器
     */
    private TextAdapter adapter;
    /**
     * 列表数据为空的控件
     */
    private View housein_add_empty;
    private Intent intent;
    private Gson gson;
    private SocketDataManager socketDat;
    /**
     * Kept as a field so that onDestroy can unregister the same listener instance it registered.
     */
    private SoceketToDataInterface socketListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housein_add);
        intent = getIntent();
        house_id = intent.getStringExtra("house_id");
        tenant_id = intent.getStringExtra("tenant_id");
        tenant_name = intent.getStringExtra("tenant_name");
        // A missing extra defaults to 0, the check-in mode; any value other than 0 or 1 leaves the
        // title unset and makes both loading and clicks do nothing.
        entry_temp = intent.getIntExtra("entry_temp", 0);
        gson = new Gson();
        infoList = new ArrayList<>();
        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading runs here rather than in onCreate, so the list is fetched again each time the
        // screen comes back to the foreground.
        if (entry_temp == 0) {
            getRoomList();
        } else if (entry_temp == 1) {
            // initSocket must run first because getRoomListSocket calls through socketDat, which
            // only initSocket assigns.
            initSocket();
            getRoomListSocket();
        }
    }

    private void initTitle() {
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_sure = findViewById(R.id.cell_title_sure);
        // Depends on entry_temp, so onCreate reads the intent extras before calling initTitle.
        if (entry_temp == 0) {
            cell_title_name.setText("选择入住房间");
        } else if (entry_temp == 1) {
            cell_title_name.setText("选择安装房间");
        }
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
            }
        });

    }

    /**
     * 初始化控件
     */
    private void initView() {
        housein_add_name = findViewById(R.id.housein_add_name);
        housein_add_list = findViewById(R.id.housein_add_list);
        housein_add_empty = findViewById(R.id.housein_add_empty);
        housein_add_name.setText(tenant_name);

        housein_add_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes infoList directly; this is valid because the adapter is
                // built over this same list object, so rows and list entries line up.
                TextInfo info = infoList.get(position);
                if (entry_temp == 0) {
                    addHouse(info.id);
                } else if (entry_temp == 1) {
                    Intent intentD = new Intent();
                    intentD.putExtra("room_id", info.id);
                    intentD.putExtra("room_name", info.name);
                    // Result code 1053 carries "room_id" and "room_name" back to whichever screen
                    // opened this one in device mode.
                    setResult(1053, intentD);
                    finishActivity();
                }
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initAdapter() {
        // The adapter is created on the first load only; later loads refill the same infoList, so
        // a notify is enough to redraw it.
        if (adapter == null) {
            adapter = new TextAdapter(this, infoList);
            housein_add_list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 把租赁信息添加到房源
     *
     * @param room_id
     */
    private void addHouse(String room_id) {
        // Sends the house id as "houseId", the tenant id as "renderId" and the clicked room as
        // "roomId"; on success the screen closes with the slide-out animation.
        String url = MyUrl.add_render_house_url;
        Map<String, String> params = new HashMap<String, String>();
        params.put("houseId", house_id);
        params.put("renderId", tenant_id);
        params.put("roomId", room_id);
        MyHttpConn httpConn = new MyHttpConn(this);
        httpConn.postData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                ToastView.setToasd(HouseinAddActivity.this, "添加成功");
                finish();
                BaseApplication.removeActivity("HouseAddActivity");
                overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
            }

            @Override
            public void error(String msdString, int code) {

            }
        });
    }

    /**
     * 获取房间列表
     */
    private void getRoomList() {
        String url = MyUrl.romm_list_url;
        Map<String, String> params = new HashMap<String, String>();
        params.put("houseId", house_id);
        MyHttpConn httpConn = new MyHttpConn(HouseinAddActivity.this);
        httpConn.getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                analyGetRoomList(json);
            }

            @Override
            public void error(String msdString, int code) {

            }
        });
    }

    /**
     * 房间列表解析
     *
     * @param json
     */
    private void analyGetRoomList(JSONObject json) {
        // 每次onResume都会重新加载，先清掉旧数据
        infoList.clear();
        // A missing or non-array "data" leaves the list empty and shows the empty view; for
        // example, three entries give three rows and hide it.
        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            int size = data.length();
            for (int i = 0; i < size; i++) {
                // Each element is read back as a string and parsed by Gson into HouseOperateInfo;
                // only its id and name are kept for the row.
                HouseOperateInfo houseInfo = gson.fromJson(data.optString(i), HouseOperateInfo.class);
                TextInfo info = new TextInfo();
                info.id = houseInfo.getId();
                info.name = houseInfo.getName();
                infoList.add(info);
            }
        }
        if (infoList.size() == 0) {
            housein_add_empty.setVisibility(View.VISIBLE);
        } else {
            housein_add_empty.setVisibility(View.GONE);
        }
        initAdapter();
    }

    /**
     * 初始化Socket
     */
    private void initSocket() {
        socketDat = SocketDataManager.getInstance();
        socketListener = new SoceketToDataInterface() {
            @Override
            public void responseData(int requsetAction, String response) {

            }

            @Override
            public void responseSendData(int requsetAction, String response) {
                if (response != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json != null) {
                        // Replies are filtered in steps: type "getRemoteFile", code "SUCCESS", a
                        // URL starting with the room list URL, and an unwrapped body whose "code"
                        // is 1. Any other reply reaching this shared manager is ignored.
                        String type = json.optString("type");
                        if ("getRemoteFile".equals(type)) {
                            String get_url = json.optString("url");
                            String code = json.optString("code");
                            if ("SUCCESS".equals(code)) {
                                if (get_url != null) {
                                    if (get_url.startsWith(MyUrl.romm_list_url)) {
                                        String data = json.optString("data");
                                        JSONObject jsonData = SocketDataManager.getRemoteBody(data);
                                        if (jsonData.optInt("code") == 1) {
                                            analyGetRoomList(jsonData);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        socketDat.setSoceketToDataInterface(socketListener);
    }

    /**
     * 获取房间列表
     */
    private void getRoomListSocket() {
        // All query values go into the URL itself, which is why the params map stays empty. The
        // listener's startsWith check still matches a URL that carries this query string.
        String url = MyUrl.romm_list_url + "?access_token=" + MyStaticData.access_token + "&mid=" + MyStaticData.device_id + "&houseId=" + house_id;
        HashMap<String, String> params = new HashMap<>();
        socketDat.getRemoteFile("GET", url, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // socketDat is set only on the device-install path (entry_temp 1)
        if (socketDat != null) {
            socketDat.removeSoceketToDataInterface(socketListener);
        }
    }
}
