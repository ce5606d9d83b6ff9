/*
 * Lets a user add a new house or edit an existing one by choosing a county, a village (picked from
 * a list or typed in), a building/unit/room label, a rental type and a remark, then posting them
 * to a server. onCreate reads entry_temp and house_id from the intent, where entry_temp 1 means
 * editing. onResume loads the county list with its villages and then builds the dialogs; in edit
 * mode it also loads the saved house into info and the form. The dialog callbacks write the
 * selection into shared fields (the province, city and county ids and names, countyId, village_id,
 * villageName), which addHouse reads to build the request body. A successful save or delete closes
 * the screen.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.galvonex.address.UIAddressView;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.bean.CityInfo;
import com.valdetor.house.admin.bean.HouseManagerInfo;
import com.valdetor.house.admin.bean.TextInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyHttpConn.OnResponseListener;
import com.valdetor.house.admin.utils.MyPublic;
import com.valdetor.house.admin.utils.MyUrl;
import com.valdetor.house.admin.views.ListAddDialog;
import com.valdetor.house.admin.views.MyEditDialog;
import com.valdetor.house.admin.views.MyPromptDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseManagerAddActivity extends BaseActivity {
	private int way_temp = 1; // 有两种情况 1：合租 0：整租
	/**
	 * 1 means edit mode, which sets the title, shows the delete button, loads the saved house and
	 * saves to the update url; any other value adds a new house.
	 */
	private int entry_temp = 0;
	private ImageView cell_title_back, cell_title_commit;
	private TextView cell_title_name, cell_title_sure;
	private TextView house_manager_add_city, house_manager_add_area,
			house_manager_add_delete;
	private EditText house_manager_add_lou, house_manager_add_remark;
	private View house_manager_add_toget, house_manager_add_part;
	private ImageView house_manager_add_toget_radio, house_manager_add_part_radio;

	private Intent intent;
	private HouseManagerInfo info;
	private String house_id;
	private Gson gson;
	private UIAddressView addressView;
	private ListAddDialog addrDialog, areaDialog;
	private MyEditDialog editDialog;
	/**
	 * cityList and addrList are filled in the same loop, so index i in both refers to the same
	 * county; addrDialog's item handler relies on this by reading both lists with one position.
	 */
	private List<CityInfo> cityList;
	private List<TextInfo> addrList;
	private String pro_name, city_name, dir_name, villageName;
	/**
	 * countyId is the string key into areaMap. village_id is the server id of an existing village,
	 * and addHouse prefers it over villageName and the location fields.
	 */
	private String countyId, village_id;
	/**
	 * dir_id 0 means no county has been chosen, which several methods check before sending
	 * anything.
	 */
	private int pro_id, city_id, dir_id;
	/**
	 * Maps a county id, as a string, to that county's villages; selectCity gives every county in
	 * its response an entry, possibly an empty list.
	 */
	private Map<String, List<TextInfo>> areaMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_manager_add);
		intent = getIntent();
		// Without the extra, the default 0 opens the screen in add mode.
		entry_temp = intent.getIntExtra("entry_temp", 0);
		house_id = intent.getStringExtra("house_id");
		gson = new Gson();
		addrList = new ArrayList<TextInfo>();
		cityList = new ArrayList<CityInfo>();
		areaMap = new HashMap<String, List<TextInfo>>();
		// initTitle and initView both read entry_temp, so they must run after it is read from the
		// intent.
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The city list is requested again every time the activity resumes; the house details,
		// when editing, until they have loaded, so a resume keeps the user's unsaved edits.
		selectCity();
		if (entry_temp == 1 && info == null) {
			getHouseDetail();
		}
	}

	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		cell_title_sure.setVisibility(View.VISIBLE);
		if (entry_temp == 1) {
			cell_title_name.setText("编辑房屋");
		} else {
			cell_title_name.setText("添加房屋");
		}
		cell_title_sure.setText("保存");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
						com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
		// The save button shares the onclick listener, which dispatches on the view id and calls
		// addHouse.
		cell_title_sure.setOnClickListener(onclick);
	}

	private void initView() {
		house_manager_add_city = findViewById(R.id.house_manager_add_city);
		house_manager_add_area = findViewById(R.id.house_manager_add_area);
		house_manager_add_lou = findViewById(R.id.house_manager_add_lou);
		house_manager_add_remark = findViewById(R.id.house_manager_add_remark);
		house_manager_add_toget = findViewById(R.id.house_manager_add_toget);
		house_manager_add_part = findViewById(R.id.house_manager_add_part);
		house_manager_add_toget_radio = findViewById(R.id.house_manager_add_toget_radio);
		house_manager_add_part_radio = findViewById(R.id.house_manager_add_part_radio);
		house_manager_add_delete = findViewById(R.id.house_manager_add_delete);
		house_manager_add_city.setOnClickListener(onclick);
		house_manager_add_area.setOnClickListener(onclick);
		house_manager_add_toget.setOnClickListener(onclick);
		house_manager_add_part.setOnClickListener(onclick);
		house_manager_add_delete.setOnClickListener(onclick);
		house_manager_add_city.setFocusable(true);
		house_manager_add_city.setFocusableInTouchMode(true);
		house_manager_add_city.requestFocus();
		if (entry_temp == 1) {
			house_manager_add_delete.setVisibility(View.VISIBLE);
		} else {
			house_manager_add_delete.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs only from selectCity's success handler, so addressView, addrDialog and editDialog stay
	 * null until the county list has loaded, which is why onclick checks them for null; each
	 * reload builds them again.
	 */
	private void initDialog() {
		addressView = new UIAddressView(this) {

			@Override
			public void successData(int provinceId, int cityId,
					int regionId, String provinceTxt, String cityTxt,
					String areaTxt) {
				// Choosing the same county again leaves every field unchanged, including a village
				// that was already picked.
				if (regionId != HouseManagerAddActivity.this.dir_id) {
					HouseManagerAddActivity.this.pro_id = provinceId;
					HouseManagerAddActivity.this.dir_id = regionId;
					HouseManagerAddActivity.this.city_id = cityId;
					HouseManagerAddActivity.this.pro_name = provinceTxt;
					HouseManagerAddActivity.this.city_name = cityTxt;
					HouseManagerAddActivity.this.dir_name = areaTxt;
					house_manager_add_city
							.setText(provinceTxt + cityTxt + areaTxt);
					house_manager_add_area.setText("点击选择");
					// The old village belongs to the previous county, so it is cleared and
					// addHouse falls back to the typed villageName path. The village list follows
					// the new county, and is offered only when that county has one.
					village_id = null;
					countyId = areaMap.containsKey(regionId + "") ? regionId + "" : null;
				}
			}
		};
		// Lists the loaded counties; its sure button falls back to the full address picker for a
		// county that is not in the list.
		addrDialog = new ListAddDialog(this, addrList) {

			@Override
			public void onClickSure() {
				addressView.showPopup();
			}

			@Override
			public void onClickItem(int position) {
				CityInfo cityInfo = cityList.get(position);
				house_manager_add_city.setText(addrList.get(position).name);
				house_manager_add_area.setText("点击选择");
				pro_id = cityInfo.getProvinceId();
				pro_name = cityInfo.getProvinceName();
				city_id = cityInfo.getCityId();
				city_name = cityInfo.getCityName();
				dir_id = cityInfo.getCountyId();
				dir_name = cityInfo.getCountyName();
				// The picked county's id becomes the areaMap key, so the village field next shows
				// this county's villages under the same key selectCity stored them with.
				countyId = dir_id + "";
				village_id = null;
			}
		};
		editDialog = new MyEditDialog(this, "添加新小区", "请输入小区名称") {

			@Override
			public void onClickSure(String villageStr) {
				villageName = villageStr;
				house_manager_add_area.setText(villageStr);
			}
		};
	}

	/**
	 * Shows the villages stored in areaMap under countyId. The item handler reads the same list by
	 * position, so a tap puts the village's name in the view and its id in village_id; the add
	 * button opens editDialog for a typed name instead.
	 */
	private void showAreaDialog() {
		if (countyId == null || "".equals(countyId)) {
			countyId = 0 + "";
		}
		areaDialog = new ListAddDialog(this, areaMap.get(countyId), "+添加新小区") {

			@Override
			public void onClickSure() {
				editDialog.show();
			}

			@Override
			public void onClickItem(int position) {
				house_manager_add_area.setText(areaMap.get(countyId).get(
						position).name);
				if (countyId == null || "".equals(countyId)) {
					countyId = 0 + "";
				}
				// With village_id set, addHouse sends only villageId and skips the county, city
				// and province fields.
				village_id = areaMap.get(countyId).get(position).id;
			}
		};
		areaDialog.show();
	}

	/**
	 * Posts the chosen county's id; when no county is chosen (dir_id 0) it shows a toast and sends
	 * nothing.
	 */
	private void addAddr() {
		if (dir_id == 0) {
			ToastView.setToasd(this, "请选择所在城市");
			return;
		}
		String url = MyUrl.add_city_url;
		Map<String, String> body = new HashMap<String, String>();
		body.put("countyId", dir_id + "");
		MyHttpConn conn = new MyHttpConn(this);
		conn.postData(url, body, new OnResponseListener() {

			@Override
			public void success(JSONObject response) {
				response.optJSONObject("data");
			}

			@Override
			public void error(String msg, int code) {

			}
		});
	}

	/**
	 * Creates a village with the given name in the chosen county, sending the county, city and
	 * province ids and names. On success the id in the response's data becomes village_id; on
	 * error the village field returns to its prompt text.
	 */
	private void addArea(String villageName) {
		if (dir_id == 0) {
			ToastView.setToasd(this, "请先选择所在城市");
			return;
		}
		String url = MyUrl.add_village_url;
		Map<String, String> body = new HashMap<String, String>();
		body.put("countyId", dir_id + "");
		body.put("countyName", dir_name);
		body.put("cityId", city_id + "");
		body.put("cityName", city_name);
		body.put("provinceId", pro_id + "");
		body.put("provinceName", pro_name);
		body.put("name", villageName + "");
		MyHttpConn conn = new MyHttpConn(this);
		conn.postData(url, body, new OnResponseListener() {

			@Override
			public void success(JSONObject response) {
				JSONObject jsonObject = response.optJSONObject("data");
				village_id = jsonObject.optString("id");
			}

			@Override
			public void error(String msg, int code) {
				house_manager_add_area.setText("点击选择");
			}
		});
	}

	/**
	 * Checks inputs in order: the room label must be non-empty; then either an existing village id
	 * is sent alone, or a chosen county plus a typed villageName is required. For example, typing
	 * village X in county 12 sends countyId 12 with the names and villageName X, while picking a
	 * listed village sends only its villageId. The type, label and remark are always added, and
	 * edit mode adds the house id and uses the update url.
	 */
	private void addHouse() {
		String lou = house_manager_add_lou.getText().toString().trim();
		String remark = house_manager_add_remark.getText().toString().trim();
		if ("".equals(lou)) {
			ToastView.setToasd(this, "请输入楼/单元/房号");
			return;
		}
		String url = null;
		Map<String, String> body = new HashMap<String, String>();
		if (village_id != null && !"".equals(village_id)) {
			body.put("villageId", village_id);
		} else {
			if (dir_id == 0) {
				ToastView.setToasd(this, "请先选择所在城市");
				return;
			}
			if (villageName == null || "".equals(villageName)) {
				ToastView.setToasd(this, "请选择小区");
				return;
			}
			body.put("countyId", dir_id + "");
			body.put("countyName", dir_name);
			body.put("cityId", city_id + "");
			body.put("cityName", city_name);
			body.put("provinceId", pro_id + "");
			body.put("provinceName", pro_name);
			body.put("villageName", villageName);
		}
		body.put("type", way_temp + "");
		body.put("name", lou);
		body.put("remark", remark);
		if (entry_temp == 1) {
			url = MyUrl.update_house_url;
			body.put("id", house_id);
			// Changing the rental type needs confirmation first, and so does saving while the
			// saved type is unknown because the details have not loaded
			if (info == null || MyPublic.stringToInt(info.getType()) != way_temp) {
				sendPromptDialog(url, body);
				return;
			}
		} else {
			url = MyUrl.add_house_url;
		}
		sendData(url, body);
	}

	/**
	 * The title and text depend on the newly chosen way_temp, where 0 means switching to whole
	 * rent and anything else means switching to shared rent. The url and body are captured, so the
	 * sure button sends exactly what addHouse built.
	 */
	private void sendPromptDialog(final String url,
			final Map<String, String> body) {
		String title = null;
		String content = null;
		if (way_temp == 0) {
			title = "您修改了房屋租赁方式：“分租”变更为“整租”";
			content = "变更后：\n" + "该房屋下的所有房间信息将被删除；\n" + "当前各房间入住房客将变更为“未入住”房客；";
		} else {
			title = "您修改了房屋租赁方式：“整租”变更为“分租”";
			content = "变更后：\n" + "该房屋可添加多个房间，并进行分别管理；\n" + "当前入住房客将变更为“未入住”房客；";
		}
		MyPromptDialog promptDialog = new MyPromptDialog(this, title, content) {

			@Override
			public void onClickSure() {
				sendData(url, body);
			}
		};
		promptDialog.setContentColor(getResources().getColor(R.color.main_color));
		promptDialog.show();
	}

	/**
	 * Posts the body and, on success, closes the screen with the same slide animation as the back
	 * button; the error handler does nothing, so the form stays open as it is.
	 */
	private void sendData(String url, Map<String, String> body) {
		MyHttpConn conn = new MyHttpConn(this);
		conn.postData(url, body, new OnResponseListener() {

			@Override
			public void success(JSONObject response) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
						com.galvonex.mylibrary.R.anim.push_left_out);
			}

			@Override
			public void error(String msg, int code) {

			}
		});
	}

	/**
	 * Fetches every county the server returns, each with its village list, and fills cityList,
	 * addrList and areaMap in one pass.
	 */
	private void selectCity() {
		String url = MyUrl.select_city_url;
		Map<String, String> params = new HashMap<String, String>();
		MyHttpConn conn = new MyHttpConn(this, false);
		conn.getData(url, params, new OnResponseListener() {

			@Override
			public void success(JSONObject response) {
				JSONArray jsonArray = response.optJSONArray("data");
				int length = jsonArray.length();
				// Each resume reloads the list, so it replaces what an earlier load put there.
				cityList.clear();
				addrList.clear();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					CityInfo cityInfo = gson.fromJson(jsonObject.toString(),
							CityInfo.class);
					cityList.add(cityInfo);
					String addr_name = cityInfo.getCityName()
							+ cityInfo.getCountyName();
					// When the city name equals this literal, the province name replaces it in the
					// label. For province P, that city and county C the label is PC instead of the
					// city name plus C.
					if ("市辖区".equals(cityInfo.getCityName())) {
						addr_name = cityInfo.getProvinceName()
								+ cityInfo.getCountyName();
					}
					TextInfo info = new TextInfo(cityInfo.getCountyId() + "",
							addr_name);
					addrList.add(info);
					List<TextInfo> infos = new ArrayList<TextInfo>();
					JSONArray jsonArray2 = jsonObject
							.optJSONArray("villageList");
					// A county without a villageList still gets an empty list, so the village
					// click finds an entry for every listed county.
					if (jsonArray2 != null) {
						int size = jsonArray2.length();
						for (int j = 0; j < size; j++) {
							JSONObject obj = jsonArray2.optJSONObject(j);
							String id = obj.optString("id");
							String name = obj.optString("name");
							TextInfo textInfo = new TextInfo(id, name);
							infos.add(textInfo);
						}
					}
					areaMap.put(cityInfo.getCountyId() + "", infos);
				}
				// The dialogs are built only now because addrDialog is given addrList, which has
				// just been filled.
				initDialog();
			}

			@Override
			public void error(String msg, int code) {

			}
		});
	}

	/**
	 * Loads the saved house by house_id, and parses it only when data is a JSON object. The saved
	 * village id and rental type seed village_id and way_temp, so saving without changes sends the
	 * same village and type. info is also what addHouse compares the type against before asking
	 * for confirmation.
	 */
	private void getHouseDetail() {
		String url = MyUrl.house_detail_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", house_id);
		MyHttpConn conn = new MyHttpConn(this);
		conn.getData(url, params, new OnResponseListener() {
			@Override
			public void success(JSONObject response) {
				String jData = response.optString("data");
				if (jData.startsWith("{")) {
					info = gson.fromJson(jData, HouseManagerInfo.class);
					village_id = info.getVillageId();
					way_temp = MyPublic.stringToInt(info.getType());
					fillData();
				}
			}

			@Override
			public void error(String msg, int code) {
			}
		});
	}

	/**
	 * The two radio images mirror way_temp: 0 marks the whole-rent option, and any other value
	 * marks the shared-rent option.
	 */
	private void fillData() {
		house_manager_add_city.setText(info.getProvinceName()
				+ info.getCityName() + info.getCountyName());
		house_manager_add_area.setText(info.getVillageName());
		house_manager_add_lou.setText(info.getName());
		if (way_temp == 0) {
			house_manager_add_toget_radio
					.setImageResource(R.drawable.selected);
			house_manager_add_part_radio.setImageResource(R.drawable.selectno);
		} else {
			house_manager_add_part_radio.setImageResource(R.drawable.selected);
			house_manager_add_toget_radio
					.setImageResource(R.drawable.selectno);
		}
		house_manager_add_remark.setText(info.getRemark());
	}

	/**
	 * Posts the house id and, on success, calls finishActivity; the error handler does nothing, so
	 * the screen stays open.
	 */
	private void deleteHouse(String house_id) {
		String url = MyUrl.delete_hosue_url;
		Map<String, String> body = new HashMap<String, String>();
		body.put("id", house_id);
		MyHttpConn conn = new MyHttpConn(this);
		conn.postData(url, body, new OnResponseListener() {
			@Override
			public void success(JSONObject response) {
				finishActivity();
			}

			@Override
			public void error(String msg, int code) {
			}
		});
	}

	/**
	 * One handler serves every clickable view on the screen and dispatches on the view id.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.house_manager_add_city:
				// With no counties loaded, the full address picker opens instead of the list.
				// Before selectCity succeeds both views are null and the click does nothing.
				if (addrList.size() == 0) {
					if (addressView != null) {
						addressView.showPopup();
					}
				} else {
					if (addrDialog != null)
						addrDialog.show();
				}
				break;
			case R.id.house_manager_add_area:
				// The village list opens only for a chosen county that has villages; otherwise a
				// new name can be typed, once a county is chosen.
				if (countyId != null && !"".equals(countyId)
						&& areaMap.get(countyId).size() != 0) {
					showAreaDialog();
				} else {
					if (dir_id == 0) {
						ToastView.setToasd(HouseManagerAddActivity.this,
								"请选择所在城市");
						return;
					}
					if (editDialog != null)
						editDialog.show();
				}
				break;
			case R.id.house_manager_add_part:
				// Tapping the type that is already selected changes nothing. A change takes effect
				// only on save, where in edit mode it triggers the confirmation in addHouse.
				if (way_temp != 1) {
					way_temp = 1;
					house_manager_add_part_radio
							.setImageResource(R.drawable.selected);
					house_manager_add_toget_radio
							.setImageResource(R.drawable.selectno);
				}
				break;
			case R.id.house_manager_add_toget:
				if (way_temp != 0) {
					way_temp = 0;
					house_manager_add_toget_radio
							.setImageResource(R.drawable.selected);
					house_manager_add_part_radio
							.setImageResource(R.drawable.selectno);
				}
				break;
			case R.id.house_manager_add_delete:
				MyPromptDialog promptDialog = new MyPromptDialog(mContent,
						"删除房屋", "你确定要删除此房屋吗？\n" + getResources().getString(R.string.delete_house_info)) {

					@Override
					public void onClickSure() {
						// The id is the house_id extra, known before the house details have loaded.
						deleteHouse(house_id);
					}
				};
				promptDialog.setContentColor(getResources().getColor(R.color.main_color));
				promptDialog.show();
				break;
			case R.id.cell_title_sure:
				addHouse();
				break;
			}
		}
	};
}
