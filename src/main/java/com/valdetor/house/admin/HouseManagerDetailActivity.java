/*
 * Shows one house's rooms in a pull-to-refresh list and lets the manager add, rename and delete
 * rooms through dialogs that post to the server. The house id, type and name arrive as intent
 * extras in onCreate. Both onResume and the helper's pull callback go through getRoomList, which
 * fills infoList and then creates or refreshes the adapter. Rename and delete change infoList in
 * place after a successful post, while adding a room reloads page 1. Tapping a room opens the
 * tenant screen for it, and a long press opens the room action list.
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
import com.galvonex.utils.DisplayUtil;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.adapter.HouseOperateAdapter;
import com.valdetor.house.admin.bean.HouseOperateInfo;
import com.valdetor.house.admin.bean.TextInfo;
import com.valdetor.house.admin.factory.PullListViewHelper;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;
import com.valdetor.house.admin.views.ListDialog;
import com.valdetor.house.admin.views.MyEditDialog;
import com.valdetor.house.admin.views.MyPromptDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseManagerDetailActivity extends BaseActivity {

	/**
	 * Owns the pull list, its page counter and its empty and finish footers; it is built in
	 * initPull during onCreate, so it exists before onResume first calls getRoomList.
	 */
	private PullListViewHelper helper;
	private View house_manager_detail_pull;
	private HouseOperateAdapter adapter;
	/**
	 * Backing list shared with the adapter; the positions passed to the click and long-click
	 * handlers index straight into it.
	 */
	private List<HouseOperateInfo> infoList;
	/**
	 * Labels for the long-press action list; their order must match the positions tested in
	 * listDialog, where 0 is rename and 1 is delete.
	 */
	private List<TextInfo> textList;

	private Gson gson;

	private Intent intent;
	private ImageView cell_title_back;
	private TextView cell_title_sure;
	private TextView cell_title_name;
	private ImageView cell_title_commit;
	// house_id 房屋ID
	private String house_id;
	private String house_type;// 1按间出租，其他为整租
	private String house_name;

	/**
	 * Passed to MyHttpConn for room list requests; it stays true only until the first successful
	 * load.
	 */
	private boolean isRefersh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_manager_detail);
		intent = getIntent();
		house_id = intent.getStringExtra("house_id");
		house_type = intent.getStringExtra("house_type");
		house_name = intent.getStringExtra("house_name");
		infoList = new ArrayList<HouseOperateInfo>();
		textList = new ArrayList<TextInfo>();
		gson = new Gson();
		initTitle();
		initView();
		initPull();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate loads nothing, so this call fills the list on first show and rebuilds it from
		// page 1 whenever the user returns, for example from the tenant screen.
		getRoomList(1);
	}

	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		// The right-hand title text becomes the add-room button and is routed through the shared
		// onclick listener.
		cell_title_sure.setVisibility(View.VISIBLE);
		cell_title_name.setText(house_name);
		cell_title_sure.setText("+添加房间");
		cell_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
						com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
		cell_title_sure.setOnClickListener(onclick);
	}

	private void initView() {
		textList.add(new TextInfo("0", "修改房间名称"));
		textList.add(new TextInfo("1", "删除房间"));
	}

	private void initPull() {
		house_manager_detail_pull = findViewById(R.id.house_manager_detail_pull);

		helper = new PullListViewHelper(this, house_manager_detail_pull) {

			@Override
			public void updateData(int page) {
				getRoomList(page);
			}

			@Override
			public void OnItemClick(int position) {
				// The room's id and name are forwarded together with the house id and type, so the
				// tenant screen can query and title that room.
				HouseOperateInfo opInfo = infoList.get(position);
				Intent intent = new Intent();
				intent.setClass(HouseManagerDetailActivity.this,
						HouseTenantManagerActivity.class);
				intent.putExtra("house_id", house_id);
				intent.putExtra("house_type", house_type);
				intent.putExtra("room_id", opInfo.getId());
				intent.putExtra("room_name", opInfo.getName());
				startActivity(intent);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
			}
		};
		// BOTH lets a pull-down and a pull-up each trigger updateData with the page the helper
		// chooses.
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg,
				DisplayUtil.dip2px(HouseManagerDetailActivity.this, 8.0F),
				R.color.main_bg);
		helper.setOnLongItemClick(new PullListViewHelper.OnLongItemClick() {

			@Override
			public void onLongClick(int position) {
				listDialog(infoList.get(position));
			}
		});
		helper.setEmptyText("暂无房间");
		helper.setImageIcon(R.drawable.house_bg_icon);
	}

	// 房间长按 弹出操作列表
	private void listDialog(final HouseOperateInfo info) {
		// The long-pressed room is captured as info, so the nested dialogs' callbacks rename or
		// delete that exact object.
		ListDialog dialog = new ListDialog(HouseManagerDetailActivity.this,
				textList) {

			@Override
			public void onClickListItem(int position) {
				if (position == 0) {
					// The edit dialog is prefilled with the current name. The delete branch asks
					// for confirmation before deleteRoom runs.
					MyEditDialog dialog = new MyEditDialog(HouseManagerDetailActivity.this.mContent, "修改房间名称") {

						@Override
						public void onClickSure(String content) {
							updateRoom(content, info);
						}
					};
					dialog.setContentText(info.getName());
					dialog.show();
				} else if (position == 1) {
					MyPromptDialog dialog = new MyPromptDialog(HouseManagerDetailActivity.this.mContent, "确定删除当前房间“"
							+ info.getName() + "”？", HouseManagerDetailActivity.this.mContent.getResources().getString(
							R.string.delete_housein_info)) {

						@Override
						public void onClickSure() {
							deleteRoom(info);
						}
					};
					dialog.setContentColor(HouseManagerDetailActivity.this.mContent.getResources().getColor(
							R.color.main_color));
					dialog.show();
				}
			}
		};
		dialog.show();
	}

	// 初始化适配器
	private void initAdapter() {
		// The adapter is created on the first successful load and bound to the helper. Later loads
		// only notify it, because it holds the same infoList object.
		if (adapter == null) {
			adapter = new HouseOperateAdapter(HouseManagerDetailActivity.this,
					infoList, house_type);
			helper.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	// 删除房屋弹框
	private void deleteDialog() {
		// Confirming calls deleteHouse, which closes this screen only after the server accepts the
		// delete.
		MyPromptDialog dialog = new MyPromptDialog(
				HouseManagerDetailActivity.this, "确定删除当前房屋“" + house_name + "”？",
				getResources().getString(R.string.delete_house_info)) {

			@Override
			public void onClickSure() {
				deleteHouse();
			}
		};
		dialog.setContentColor(getResources().getColor(R.color.main_color));
		dialog.show();
	}

	// 添加房间编辑框
	private void addRoomDialog() {
		MyEditDialog dialog = new MyEditDialog(HouseManagerDetailActivity.this,
				"添加房间") {

			@Override
			public void onClickSure(String content) {
				addRoom(content);
			}
		};
		dialog.show();
	}

	// 修改房间名字
	private void updateRoom(final String name, final HouseOperateInfo info) {
		String url = MyUrl.update_room_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", info.getId());
		params.put("name", name);
		// On success the name is set on the existing object, so no reload is needed; on error
		// nothing in the list changes.
		new MyHttpConn(mContent).postData(url, params,
				new MyHttpConn.OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						ToastView.setToasd(mContent, "修改成功");
						info.setName(name);
						// adapter is already set here, because a room can only be long-pressed
						// after a successful load has created it.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void error(String msg, int code) {

					}
				});
	}

	// 删除房间
	private void deleteRoom(final HouseOperateInfo info) {
		String url = MyUrl.delete_room_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", info.getId());
		new MyHttpConn(mContent).postData(url, params,
				new MyHttpConn.OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						ToastView.setToasd(mContent, "删除成功");
						// The captured object is removed by identity, not by position, so the
						// right row goes even if positions have shifted.
						infoList.remove(info);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void error(String msg, int code) {

					}
				});
	}

	// 添加房间
	private void addRoom(String content) {
		// 添加房间（houseId:房屋id,name:房间名称）
		String url = MyUrl.add_room_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("houseId", house_id);
		params.put("name", content);
		new MyHttpConn(HouseManagerDetailActivity.this).postData(url, params,
				new MyHttpConn.OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						// The new room's id comes only from the server, so page 1 is fetched again
						// instead of inserting a row locally.
						getRoomList(1);
					}

					@Override
					public void error(String msg, int code) {

					}
				});

	}

	// 删除房屋
	private void deleteHouse() {
		String url = MyUrl.delete_hosue_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", house_id);
		new MyHttpConn(HouseManagerDetailActivity.this).postData(url, params,
				new MyHttpConn.OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						finish();
						overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
								com.galvonex.mylibrary.R.anim.push_left_out);
					}

					@Override
					public void error(String msg, int code) {
					}
				});
	}

	// 获取房间列表
	private void getRoomList(final int page) {
		String url = MyUrl.room_list_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("houseId", house_id);
		params.put("pageNo", page + "");
		// The helper's page counter is reset so that later pull-ups continue from the first page.
		if (page == 1) {
			helper.setPage(1);
		}
		new MyHttpConn(HouseManagerDetailActivity.this, isRefersh).getData(url,
				params, new MyHttpConn.OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						// Every later list request passes false to MyHttpConn.
						isRefersh = false;
						helper.setRefreshComplete();
						if (page == 1) {
							// Page 1 replaces the whole list; any other page appends to it.
							infoList.clear();
						}
						int lent = 0;
						JSONArray roomList = json.optJSONArray("data");
						if (roomList != null) {
							lent = roomList.length();
							for (int i = 0; i < lent; i++) {
								JSONObject dataJson = roomList.optJSONObject(i);
								HouseOperateInfo operateInfo = new HouseOperateInfo();
								operateInfo.setId(dataJson.optString("id"));
								operateInfo.setName(dataJson.optString("name"));
								JSONArray renderList = dataJson
										.optJSONArray("renderList");
								String renderName = "";
								// generd becomes 1 if any tenant's gender is "1", or if renderList
								// is missing or empty; otherwise it stays 0 and the room gets "2".
								// For example, tenant genders "2","2" give "2", and "2","1" give
								// "1".
								int generd = 0;
								if (renderList != null) {
									int renderNum = renderList.length();
									for (int j = 0; j < renderNum; j++) {
										JSONObject renderJson = renderList
												.optJSONObject(j);
										// Each tenant's real name is followed by a space, so "A"
										// and "B" give "A B " with a trailing space.
										renderName = renderName
												+ renderJson
														.optString("realname")
												+ " ";
										String gender = renderJson
												.optString("gender");
										if ("1".equals(gender)) {
											generd = 1;
										}
									}
									if (renderNum == 0) {
										generd = 1;
									}
								} else {
									generd = 1;
								}
								operateInfo.setRealnames(renderName);
								if (generd == 1) {
									operateInfo.setGender("1");
								} else {
									operateInfo.setGender("2");
								}
								infoList.add(operateInfo);
							}
						}
						// The empty view depends on the whole accumulated list, not on this page
						// alone.
						if (infoList.size() == 0) {
							helper.setEmptyShow();
						} else {
							helper.setEmptyDismiss();
							// lent counts only this page's rows. A page with at most pageNum rows,
							// including exactly pageNum, shows the finish footer.
							if (lent <= MyStaticData.pageNum) {
								helper.setFinishShow();
							} else {
								helper.setFinishDismiss();
							}
						}
						initAdapter();
					}

					@Override
					public void error(String msg, int code) {
						// On failure only the pull indicator stops; the current list and adapter
						// stay as they were.
						helper.setRefreshComplete();
					}
				});
	}

	/**
	 * Only the title's add-room text is wired to this listener, so the switch has a single case.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cell_title_sure:
				addRoomDialog();
				break;
			}
		}
	};

}
