/*
 * Lets the user pick a house from a paged pull-to-refresh list that can be filtered by a county
 * dropdown and a village dropdown. entry_temp picks one of two modes. In mode 0 the list and
 * cities come over HTTP, and tapping a house assigns it to tenant_id on the server. In mode 1 the
 * same URLs are requested through the shared SocketDataManager, and the house's location fields go
 * back to the caller with result 1039. Houses of type "1" first open HouseinAddActivity to choose
 * a room, and its 1053 result is forwarded with the room added. The fetches, parsers and click
 * handlers share page, countyId, villageId and infoList. analySelectCity fills addrList,
 * allareaList and areaMap, which the dropdown code reads.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.adapter.HouseAdapter;
import com.valdetor.house.admin.adapter.TextAdapter;
import com.valdetor.house.admin.bean.HouseInfo;
import com.valdetor.house.admin.bean.TextInfo;
import com.valdetor.house.admin.factory.PullListViewHelper;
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

public class HouseAddActivity extends BaseActivity {

    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;

    private View house_add_city, house_add_area, house_add_remark, house_add_pull;
    private TextView house_add_city_text, house_add_area_text;
    private ImageView house_add_city_icon, house_add_area_icon;
    private ListView house_add_cate_list;
    private TextAdapter textAdapter;
    private int cate_temp = 0;// 记录显示列表的种类 0->城市 1->小区
    private boolean isListShowing = false;// 记录列表显示控制
    private List<TextInfo> addrList, allareaList;// 存储区县id和小区id的集合
    private Map<String, List<TextInfo>> areaMap;// 存储区县id-area的map集合
    /**
     * A null or empty value means no filter; otherwise the value is sent with the house query.
     */
    private String countyId, villageId;

    private List<TextInfo> textInfoList;
    private SocketDataManager socketDat;

    private PullListViewHelper helper;
    private List<HouseInfo> infoList;
    private HouseAdapter adapter;
    private Gson gson;
    /**
     * 1-based page of the house list; any filter change or resume resets it to 1, and the pull
     * helper sets it when the user loads more.
     */
    private int page = 1;
    private Intent intent;
    private String tenant_id;
    /**
     * Index in infoList of the house that opened HouseinAddActivity; onActivityResult reads the
     * house back from it.
     */
    private int item_position;
    /**
     * 0 means HTTP mode that assigns the house to the tenant; 1 means socket mode that returns the
     * chosen house to the caller.
     */
    private int entry_temp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.addActivity("HouseAddActivity", this);
        setContentView(R.layout.activity_house_add);
        intent = getIntent();
        tenant_id = intent.getStringExtra("tenant_id");
        // Read before initTitle because the title text depends on it.
        entry_temp = intent.getIntExtra("entry_temp", 0);
        gson = new Gson();
        addrList = new ArrayList<>();
        allareaList = new ArrayList<>();
        areaMap = new HashMap<>();
        textInfoList = new ArrayList<>();
        // All lists are created before initView and initPull attach listeners that read them.
        infoList = new ArrayList<>();

        initTitle();
        initView();
        initPull();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including after returning from HouseinAddActivity. Both paths
        // reload from page 1. The socket path fetches cities only after a house list arrives.
        if (entry_temp == 0) {
            selectCity();
            page = 1;
            getHouses();
        } else if (entry_temp == 1) {
            // The listener is set again before each request so the socket reply reaches this
            // activity's parser.
            initSocket();
            page = 1;
            getHousesSocket();
        }
    }

    private void initTitle() {
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_sure = findViewById(R.id.cell_title_sure);

        // 初始化数据
        if (entry_temp == 1) {
            cell_title_name.setText("选择安装房屋");
        } else {
            cell_title_name.setText("选择入住房屋");
        }
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HouseAddActivity.this.finish();
                HouseAddActivity.this.overridePendingTransition(
                        com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        house_add_city = findViewById(R.id.house_add_city);
        house_add_area = findViewById(R.id.house_add_area);
        house_add_city_text = findViewById(R.id.house_add_city_text);
        house_add_area_text = findViewById(R.id.house_add_area_text);
        house_add_city_icon = findViewById(R.id.house_add_city_icon);
        house_add_area_icon = findViewById(R.id.house_add_area_icon);
        house_add_remark = findViewById(R.id.house_add_remark);
        house_add_cate_list = findViewById(R.id.house_add_cate_list);

        house_add_city.setOnClickListener(onclick);
        house_add_area.setOnClickListener(onclick);
        house_add_remark.setOnClickListener(onclick);
        house_add_cate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 in both dropdowns is the "全部" (all) entry that analySelectCity
                // inserts first, so choosing it clears that filter.
                if (cate_temp == 0) {
                    if (position == 0) {
                        countyId = null;
                        house_add_city_text.setText("全部城市");
                    } else {
                        // Positions line up with addrList because showCateList builds the city
                        // adapter from that same list.
                        TextInfo info = addrList.get(position);
                        countyId = info.id;
                        house_add_city_text.setText(info.name);
                    }
                    // A new city always clears the village, since villages belong to one county.
                    villageId = null;
                    house_add_area_text.setText("全部小区");
                } else {
                    if (position == 0) {
                        villageId = null;
                        house_add_area_text.setText("全部小区");
                    } else {
                        // An unset county falls back to key "0". analySelectCity maps that key to
                        // the list of all villages, the same list showCateList shows when no
                        // county is chosen or the county came without a villageList.
                        if (countyId == null || "".equals(countyId)) {
                            countyId = "0";
                        }
                        TextInfo info = (areaMap.get(countyId) == null ? allareaList : areaMap.get(countyId)).get(position);
                        // Example: if county "12" maps to [all, A, B], position 2 selects B and
                        // villageId becomes B's id.
                        villageId = info.id;
                        house_add_area_text.setText(info.name);
                    }
                }
                // Any new filter restarts from page 1, over the socket or HTTP as entry_temp says,
                // and closes the dropdown.
                page = 1;
                if (entry_temp == 1) {
                    getHousesSocket();
                } else {
                    getHouses();
                }
                dismissCateList();
            }
        });
    }

    private void initPull() {
        house_add_pull = findViewById(R.id.house_add_pull);
        helper = new PullListViewHelper(this, house_add_pull) {
            @Override
            public void updateData(int page) {
                // Stored so analyGetHouse knows whether to replace the list (page 1) or append to
                // it.
                HouseAddActivity.this.page = page;
                if (entry_temp == 1) {
                    getHousesSocket();
                } else {
                    getHouses();
                }
            }

            @Override
            public void OnItemClick(int position) {
                HouseInfo info = infoList.get(position);
                // Type "1" houses need a room chosen first; request code 1042 is matched in
                // onActivityResult, and item_position remembers which house was tapped.
                if ("1".equals(info.getType())) {
                    item_position = position;
                    Intent intent = new Intent();
                    intent.setClass(HouseAddActivity.this, HouseinAddActivity.class);
                    intent.putExtra("house_id", info.getId());
                    intent.putExtra("tenant_id", tenant_id);
                    intent.putExtra("entry_temp", entry_temp);
                    // The target screen gets the county and village names joined by two spaces.
                    intent.putExtra("tenant_name", info.getCountyName() + "  " + info.getVillageName());
                    HouseAddActivity.this.startActivityForResult(intent, 1042);
                    HouseAddActivity.this.overridePendingTransition(
                            com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
                } else {
                    // Other house types complete at once: mode 0 posts the assignment to the
                    // server, and mode 1 returns the house fields to the caller.
                    if (entry_temp == 0) {
                        addHouse(info.getId());
                    } else if (entry_temp == 1) {
                        Intent intentF = new Intent();
                        intentF.putExtra("house_id", info.getId());
                        intentF.putExtra("city_id", info.getCityId());
                        intentF.putExtra("county_id", info.getCountyId());
                        intentF.putExtra("provice_id", info.getProvinceId());
                        intentF.putExtra("village_id", info.getVillageId());
                        intentF.putExtra("city_name", info.getCityName());
                        intentF.putExtra("county_name", info.getCountyName());
                        intentF.putExtra("village_name", info.getVillageName());
                        intentF.putExtra("house_name", info.getName());
                        // 1039 is the result code the caller receives for a chosen house; the room
                        // path in onActivityResult uses it too.
                        HouseAddActivity.this.setResult(1039, intentF);
                        HouseAddActivity.this.finishActivity();
                    }
                }
            }
        };
        // BOTH lets pull-down refresh from page 1 and pull-up load the next page, each through
        // updateData.
        helper.setMode(PullToRefreshBase.Mode.BOTH);
        helper.setDivider(R.color.main_line, 1, R.color.main_bg);
        helper.setFooterDividersEnabled(false);
        helper.setEmptyText("暂无房屋");
        helper.setImageIcon(R.drawable.house_bg_icon);
    }

    private void initAdapter() {
        // The adapter is created once around infoList; later loads change that same list in place,
        // so a notify is enough, and infoList must never be reassigned.
        if (adapter == null) {
            adapter = new HouseAdapter(this, infoList);
            helper.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.house_add_city:
                    // Tapping the other category switches to it and opens the list; tapping the
                    // category already shown toggles the list open or closed.
                    if (cate_temp != 0) {
                        cate_temp = 0;
                        showCateList();
                    } else {
                        if (isListShowing) {
                            dismissCateList();
                        } else {
                            showCateList();
                        }
                    }
                    break;
                case R.id.house_add_area:
                    if (cate_temp != 1) {
                        cate_temp = 1;
                        showCateList();
                    } else {
                        if (isListShowing) {
                            dismissCateList();
                        } else {
                            showCateList();
                        }
                    }
                    break;
                // house_add_remark is shown behind the open list, so tapping it closes the list.
                case R.id.house_add_remark:
                    dismissCateList();
                    break;
            }
        }
    };

    private void showCateList() {
        if (cate_temp == 0) {
            house_add_cate_list.setAdapter(new TextAdapter(HouseAddActivity.this, addrList));
        } else {
            // With no county chosen, countyId is null and the map has no null key, so the combined
            // village list is shown; countyId "0" also maps to that combined list.
            if (areaMap.get(countyId) == null) {
                house_add_cate_list.setAdapter(new TextAdapter(HouseAddActivity.this, allareaList));
            } else {
                house_add_cate_list.setAdapter(new TextAdapter(HouseAddActivity.this, areaMap.get(countyId)));
            }
        }
        house_add_remark.setVisibility(View.VISIBLE);
        house_add_cate_list.setVisibility(View.VISIBLE);
        isListShowing = true;
    }

    private void dismissCateList() {
        house_add_remark.setVisibility(View.GONE);
        house_add_cate_list.setVisibility(View.GONE);
        isListShowing = false;
    }

    // 获取城市
    private void selectCity() {
        String url = MyUrl.select_city_url;
        Map<String, String> params = new HashMap<>();
        new MyHttpConn(this, false).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                analySelectCity(json);
            }

            @Override
            public void error(String msg, int code) {

            }
        });
    }

    private void analySelectCity(JSONObject json) {
        JSONArray data = json.optJSONArray("data");
        int size = data.length();
        // Cleared first because onResume and every socket house reply parse cities again, and
        // appending would duplicate entries.
        addrList.clear();
        allareaList.clear();
        areaMap.clear();
        // Each list starts with an "all" entry at index 0, so dropdown positions match the click
        // handler's position 0 check.
        addrList.add(0, new TextInfo("0", "全部"));
        allareaList.add(0, new TextInfo("0", "全部"));
        for (int i = 0; i < size; i++) {
            JSONObject countyJson = data.optJSONObject(i);
            int dir_id = countyJson.optInt("countyId");
            String dir_name = countyJson.optString("countyName");
            String city_name = countyJson.optString("cityName");
            String addr_name = city_name + dir_name;
            // When the city name is "市辖区", the province name is used as the prefix instead.
            // Example: provinceName P and countyName C give the label "PC".
            if ("市辖区".equals(city_name)) {
                addr_name = countyJson.optString("provinceName") + dir_name;
            }
            addrList.add(new TextInfo(dir_id + "", addr_name));
            List<TextInfo> textInfos = new ArrayList<>();
            textInfos.add(0, new TextInfo("0", "全部"));
            JSONArray villageList = countyJson.optJSONArray("villageList");
            // A county without a villageList gets no map entry, so village lookups for it fall
            // back to allareaList.
            if (villageList != null) {
                int villSize = villageList.length();
                for (int j = 0; j < villSize; j++) {
                    JSONObject villJson = villageList.optJSONObject(j);
                    String id = villJson.optString("id");
                    String name = villJson.optString("name");
                    textInfos.add(new TextInfo(id, name));
                    // Every village is also added to allareaList, which ends up holding all
                    // counties' villages after one "all" entry.
                    allareaList.add(new TextInfo(id, name));
                }
                areaMap.put(dir_id + "", textInfos);
            }
        }
        // Key "0" is the fallback the click handler uses when no county is set.
        areaMap.put("0", allareaList);
    }

    private void getHouses() {
        String url = MyUrl.select_houses_url;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", page + "");
        // Syncs the pull helper's own page counter when the page is reset outside of updateData.
        if (page == 1) {
            helper.setPage(1);
        }
        // Filters are only sent when set, so an unfiltered query omits them.
        if (countyId != null && !"".equals(countyId)) {
            params.put("countyId", countyId + "");
        }
        if (villageId != null && !"".equals(villageId)) {
            params.put("villageId", villageId + "");
        }
        new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                analyGetHouse(json);
            }

            @Override
            public void error(String msg, int code) {
                // Only the refresh indicator is stopped on failure; the list keeps its previous
                // contents.
                helper.setRefreshComplete();
            }
        });
    }

    private void analyGetHouse(JSONObject json) {
        // Stops the refresh indicator first, whatever the response contains.
        helper.setRefreshComplete();
        // Page 1 replaces the list and later pages append to it.
        if (page == 1) {
            infoList.clear();
        }
        JSONObject dataObj = json.optJSONObject("data");
        JSONArray datas = dataObj.optJSONArray("datas");
        int size = 0;
        if (datas != null) {
            size = datas.length();
            for (int i = 0; i < size; i++) {
                String jsonObj = datas.optString(i);
                HouseInfo info = gson.fromJson(jsonObj, HouseInfo.class);
                infoList.add(info);
            }
        }
        // The empty view depends on the whole list, not only on this page.
        if (infoList.size() == 0) {
            helper.setEmptyShow();
        } else {
            helper.setEmptyDismiss();
            // Example with pageNum 10: a page of 7 or 10 items shows the finish footer, and only
            // more than 10 hides it.
            if (size <= MyStaticData.pageNum) {
                helper.setFinishShow();
            } else {
                helper.setFinishDismiss();
            }
        }
        initAdapter();
    }

    private void addHouse(String houseId) {
        String url = MyUrl.add_render_house_url;
        Map<String, String> params = new HashMap<>();
        params.put("houseId", houseId);
        // renderId carries the tenant_id received in the starting intent.
        params.put("renderId", tenant_id);
        new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                // On success the activity closes; a failure is ignored and leaves the screen open.
                ToastView.setToasd(HouseAddActivity.this, "添加成功");
                HouseAddActivity.this.finish();
                HouseAddActivity.this.overridePendingTransition(
                        com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
            }

            @Override
            public void error(String msg, int code) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // 1053 is the room picker's success code; onActivityResult runs before onResume starts
            // its reload, so infoList still holds the house at item_position.
            if (requestCode == 1042 && 1053 == resultCode) {
                HouseInfo info = infoList.get(item_position);
                Intent intentF = new Intent();
                intentF.putExtra("house_id", info.getId());
                intentF.putExtra("city_id", info.getCityId());
                intentF.putExtra("county_id", info.getCountyId());
                intentF.putExtra("provice_id", info.getProvinceId());
                intentF.putExtra("village_id", info.getVillageId());
                intentF.putExtra("city_name", info.getCityName());
                intentF.putExtra("county_name", info.getCountyName());
                intentF.putExtra("village_name", info.getVillageName());
                intentF.putExtra("house_name", info.getName());
                // Sends the same house fields as a direct pick, plus the room id and name from the
                // room picker.
                intentF.putExtra("room_id", data.getStringExtra("room_id"));
                intentF.putExtra("room_name", data.getStringExtra("room_name"));
                setResult(1039, intentF);
                HouseAddActivity.this.finishActivity();
            }
        }
    }

    private void initSocket() {
        socketDat = SocketDataManager.getInstance();
        // Sets this activity's handler on the shared singleton; only responseSendData does any
        // work.
        socketDat.setSoceketToDataInterface(new SoceketToDataInterface() {
            @Override
            public void responseData(int temp, String response) {

            }

            @Override
            public void responseSendData(int temp, String response) {
                if (response != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json != null) {
                        String type = json.optString("type");
                        // Only getRemoteFile replies with code SUCCESS are handled, and the
                        // request URL picks the parser.
                        if ("getRemoteFile".equals(type)) {
                            String get_url = json.optString("url");
                            String code = json.optString("code");
                            if ("SUCCESS".equals(code)) {
                                // Matched by prefix because the sent URLs carry query parameters
                                // after the base URL.
                                if (get_url != null && get_url.startsWith(MyUrl.select_city_url)) {
                                    String data = json.optString("data");
                                    JSONObject jsonData = SocketDataManager.getRemoteBody(data);
                                    int jsonCode = jsonData.optInt("code");
                                    // The unwrapped body carries its own code, and only 1 is
                                    // parsed.
                                    if (jsonCode == 1) {
                                        analySelectCity(jsonData);
                                    } else {
                                        helper.setRefreshComplete();
                                    }
                                } else if (get_url != null && get_url.startsWith(MyUrl.select_houses_url)) {
                                    String data = json.optString("data");
                                    // Each house reply requests the cities again, so the dropdown
                                    // is refetched on every page load, including load-more.
                                    selectCitySocket();
                                    JSONObject jsonData = SocketDataManager.getRemoteBody(data);
                                    int jsonCode = jsonData.optInt("code");
                                    if (jsonCode == 1) {
                                        analyGetHouse(jsonData);
                                    } else {
                                        helper.setRefreshComplete();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    //获取城市
    private void selectCitySocket() {
        // The token and device id go in the query string because the params map sent with the
        // socket request is empty.
        String url = MyUrl.select_city_url + "?access_token=" + MyStaticData.access_token + "&mid=" + MyStaticData.device_id;
        HashMap<String, String> params = new HashMap<>();
        socketDat.getRemoteFile("GET", url, params);
    }

    //获取房屋列表
    private void getHousesSocket() {
        // The page number and any county or village filter go into the URL, matching the
        // parameters the HTTP path sends.
        String url = MyUrl.select_houses_url + "?pageNo=" + page + "&access_token=" + MyStaticData.access_token + "&mid=" + MyStaticData.device_id;
        HashMap<String, String> params = new HashMap<>();
        if (page == 1) {
            helper.setPage(1);
        }
        if (countyId != null && !"".equals(countyId)) {
            url += "&countyId=" + countyId;
        }
        if (villageId != null && !"".equals(villageId)) {
            url += "&villageId=" + villageId;
        }
        socketDat.getRemoteFile("GET", url, params);
    }
}
