/*
 * Shows the "mine" page in either a landlord or a staff layout, chosen by MyStaticData.flag_mark.
 * Each time the fragment is shown (onHiddenChanged to visible, or onResume while not hidden),
 * getUserInfo switches the identity sections, rebuilds the shortcut grid for that identity and
 * requests a summary through MyHttpConn. On success it fills income, house, room and tenant
 * counts, plus staff and landlord contact details when the flag is "2". Taps on the panels and the
 * grid open other activities with a slide-from-right transition, and a tap on the landlord's phone
 * opens the dialer. The views must be bound in onActivityCreated before getUserInfo runs.
 */
package com.valdetor.house.admin.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.galvonex.utils.MyPublic;
import com.galvonex.views.NoScrollGirdView;
import com.valdetor.house.admin.AboutActivity;
import com.valdetor.house.admin.AboutTenantActivity;
import com.valdetor.house.admin.AccountActivity;
import com.valdetor.house.admin.AcountIDActivity;
import com.valdetor.house.admin.EmpManagerActivity;
import com.valdetor.house.admin.HelperActivity;
import com.valdetor.house.admin.HouseManagerActivity;
import com.valdetor.house.admin.IncomeDetailActivity;
import com.valdetor.house.admin.InformationActivity;
import com.valdetor.house.admin.ManagerCardActivity;
import com.valdetor.house.admin.ManagerTenantActivity;
import com.valdetor.house.admin.OperaterManagerActivity;
import com.valdetor.house.admin.adapter.MaincGridAdapter;
import com.valdetor.house.admin.bean.IconInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainFragmentc extends Fragment {
	private View mainView, mainc_detail, mainc_house, mainc_tenant, mainc_emp,
			mainc_emp_admin, mainc_post;
	private ImageView cell_title_back, mainc_emp_head, cell_title_commit;
	private TextView cell_title_name, mainc_money, mainc_house_num1,
			mainc_house_num2, mainc_tenant_num, mainc_emp_name, mainc_emp_post,
			mainc_emp_admin_name, mainc_emp_admin_phone, cell_title_sure;
	private TextView mianc_post_number;

	private NoScrollGirdView mainc_grid;
	private MaincGridAdapter gridAdapter;
	private List<IconInfo> empList, adminList;

	private PackageInfo packageInfo;
	/**
	 * Starts true, so onResume fetches nothing until onHiddenChanged has reported the fragment as
	 * shown at least once.
	 */
	private boolean hidden = true;
	/**
	 * Passed to every MyHttpConn call; it stays true until a request succeeds and is reset to true
	 * whenever the activity is created again.
	 */
	private boolean isFrist = true;
	private Gson gson;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.main_fragmentc, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isFrist = true;
		gson = new Gson();
		initTitle();
		initView();
		PackageManager packageManager = getActivity().getPackageManager();
		try {
			// If the lookup fails, only the stack trace is printed and packageInfo stays null.
			packageInfo = packageManager.getPackageInfo(getActivity()
					.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			getUserInfo();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The state is stored before fetching, so a later onResume knows whether the page is
		// visible.
		this.hidden = hidden;
		if (!hidden) {
			getUserInfo();
		}
	}

	private void initTitle() {
		cell_title_back = mainView
				.findViewById(R.id.cell_title_back);
		cell_title_commit = mainView
				.findViewById(R.id.cell_title_commit);
		cell_title_name = mainView.findViewById(R.id.cell_title_name);
		cell_title_sure = mainView.findViewById(R.id.cell_title_sure);

		cell_title_name.setText("我的");
		cell_title_back.setVisibility(View.GONE);
	}

	private void initView() {
		mainc_detail = mainView.findViewById(R.id.mainc_detail);
		mainc_house = mainView.findViewById(R.id.mainc_house);
		mainc_tenant = mainView.findViewById(R.id.mainc_tenant);
		mainc_emp = mainView.findViewById(R.id.mainc_emp);
		mainc_emp_admin = mainView.findViewById(R.id.mainc_emp_admin);
		mainc_post = mainView.findViewById(R.id.mainc_post);
		mainc_emp_head = mainView.findViewById(R.id.mainc_emp_head);

		mainc_emp_name = mainView.findViewById(R.id.mainc_emp_name);
		mainc_emp_post = mainView.findViewById(R.id.mainc_emp_post);
		mainc_emp_admin_name = mainView
				.findViewById(R.id.mainc_emp_admin_name);
		mainc_emp_admin_phone = mainView
				.findViewById(R.id.mainc_emp_admin_phone);
		mianc_post_number = mainView.findViewById(R.id.mianc_post_number);

		mainc_money = mainView.findViewById(R.id.mainc_money);
		mainc_house_num1 = mainView.findViewById(R.id.mainc_house_num1);
		mainc_house_num2 = mainView.findViewById(R.id.mainc_house_num2);
		mainc_tenant_num = mainView.findViewById(R.id.mainc_tenant_num);

		mainc_detail.setOnClickListener(onclick);
		mainc_house.setOnClickListener(onclick);
		mainc_tenant.setOnClickListener(onclick);
		mainc_emp.setOnClickListener(onclick);
		mainc_detail.setOnClickListener(onclick);
		mainc_post.setOnClickListener(onclick);
		mainc_emp_admin_phone.setOnClickListener(onclick);
	}

	/**
	 * @param c
	 *            意图类（不带参数）
	 */
	public void startIntent(Class<?> c) {
		// Builds an explicit intent with no extras, then sets the slide-in and slide-out
		// animations right after starting the activity.
		Intent intent = new Intent();
		intent.setClass(getActivity(), c);
		startActivity(intent);
		getActivity().overridePendingTransition(
				com.galvonex.mylibrary.R.anim.push_right_in,
				com.galvonex.mylibrary.R.anim.push_right_out);
	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfo() {
		// Only "1" selects the landlord layout; any other value, null included, selects the staff
		// layout, because the comparison is made on the literal.
		if ("1".equals(MyStaticData.flag_mark)) {
			mainc_emp.setVisibility(View.GONE);
			mainc_detail.setVisibility(View.VISIBLE);
			mianc_post_number.setText("正在使用房东身份");
		} else {
			mainc_emp.setVisibility(View.VISIBLE);
			mainc_detail.setVisibility(View.GONE);
			mianc_post_number.setText("正在使用员工身份");
		}
		// The grid is rebuilt on every call, so its entries follow the identity current at that
		// moment.
		initGrid();
		String url = MyUrl.user_mine_url;
		Map<String, String> params = new HashMap<String, String>();

		// The request sends an empty parameter map and the current isFrist value.
		new MyHttpConn(getActivity(), isFrist).getData(url, params,
				new MyHttpConn.OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						isFrist = false;
						// optString returns an empty string for a missing key, so absent counts
						// show as blank text rather than failing.
						JSONObject data = json.optJSONObject("data");
						mainc_money.setText(MyPublic.convertTwo(data
								.optString("totalPrice")));
						mainc_house_num1.setText(data.optString("houseCount"));
						mainc_house_num2.setText(data.optString("roomCount"));
						mainc_tenant_num.setText(data.optString("renderCount"));
						// Staff details are filled only for flag "2", so a flag other than "1" or
						// "2" shows the staff section with its fields left unfilled.
						if ("2".equals(MyStaticData.flag_mark)) {
							JSONObject staffAccount = data
									.optJSONObject("staffAccount");
							if (staffAccount != null) {
								mainc_emp_name.setText(staffAccount
										.optString("staffName"));
								mainc_emp_post.setText(staffAccount
										.optString("department") + "  "
										+ staffAccount.optString("duty"));
								mainc_emp_admin_name
										.setText("房东："
												+ staffAccount
														.optString("realname"));
								mainc_emp_admin_phone.setText(staffAccount
										.optString("mobile"));
							}
						}
					}
					// Errors are ignored: the views keep their previous values and isFrist stays
					// true.
					@Override
					public void error(String error, int code) {
					}
				});
	}

	private void initGrid() {
		mainc_grid = mainView.findViewById(R.id.mainc_grid);
		if ("1".equals(MyStaticData.flag_mark)) {
			initAdminList();
			gridAdapter = new MaincGridAdapter(getActivity(), adminList);
			mainc_grid.setAdapter(gridAdapter);
		} else {
			initEmpList();
			gridAdapter = new MaincGridAdapter(getActivity(), empList);
			mainc_grid.setAdapter(gridAdapter);
		}
		mainc_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IconInfo info;
				// The list is chosen by reading the flag again at click time, so position matches
				// the adapter's list only while the flag is the same as when the grid was built.
				if ("1".equals(MyStaticData.flag_mark)) {
					info = adminList.get(position);
				} else {
					info = empList.get(position);
				}
				Intent intentR = new Intent();
				intentR.setClass(getActivity(), info.toclass);
				// Only the entry with id "0" gets the extra temp_into=1; every other entry is
				// started without extras.
				if ("0".equals(info.id)) {// 房屋管理
					intentR.putExtra("temp_into", 1);
				}
				startActivity(intentR);
				getActivity().overridePendingTransition(
						com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
			}
		});
	}

	/**
	 * 房东
	 */
	private void initAdminList() {
		// Nine entries in the order of their ids 0–5, 7, 6, 8, so an id is not a grid position;
		// clicks are resolved by position.
		adminList = new ArrayList<IconInfo>();
		adminList.add(new IconInfo("0", R.drawable.house_manager_icon, "房屋管理",
				HouseManagerActivity.class));
		adminList.add(new IconInfo("1", R.drawable.operate_icon, "终端管理",
				OperaterManagerActivity.class));
		adminList.add(new IconInfo("2", R.drawable.card_manager_icon, "卡片管理",
				ManagerCardActivity.class));
		adminList.add(new IconInfo("3", R.drawable.staff_manager_icon, "员工管理",
				EmpManagerActivity.class));
		adminList.add(new IconInfo("4", R.drawable.money_manager_icon, "钱包",
				AccountActivity.class));
		adminList.add(new IconInfo("5", R.drawable.personal_manager_icon,
				"账号信息", InformationActivity.class));
		adminList.add(new IconInfo("7", R.drawable.infor_manager_icon, "技术支持",
				HelperActivity.class));
		adminList.add(new IconInfo("6", R.drawable.about_manager_icon, "关于",
				AboutActivity.class));
		adminList.add(new IconInfo("8", R.drawable.app_tenant_icon, "寓租客APP",
				AboutTenantActivity.class));
	}

	/**
	 * 普通员工
	 */
	private void initEmpList() {
		// Seven entries: the landlord list without ids "3" and "4", the staff-management and
		// wallet entries.
		empList = new ArrayList<IconInfo>();
		empList.add(new IconInfo("0", R.drawable.house_manager_icon, "房屋管理",
				HouseManagerActivity.class));
		empList.add(new IconInfo("1", R.drawable.operate_icon, "终端管理",
				OperaterManagerActivity.class));
		empList.add(new IconInfo("2", R.drawable.card_manager_icon, "卡片管理",
				ManagerCardActivity.class));
		empList.add(new IconInfo("5", R.drawable.personal_manager_icon,
				"账号信息", InformationActivity.class));
		empList.add(new IconInfo("7", R.drawable.infor_manager_icon, "技术支持",
				HelperActivity.class));
		empList.add(new IconInfo("6", R.drawable.about_manager_icon, "关于",
				AboutActivity.class));
		empList.add(new IconInfo("8", R.drawable.app_tenant_icon, "寓租客APP",
				AboutTenantActivity.class));
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mainc_detail:
				startIntent(IncomeDetailActivity.class);
				break;
			case R.id.mainc_house:
				startIntent(HouseManagerActivity.class);
				break;
			case R.id.mainc_tenant:
				startIntent(ManagerTenantActivity.class);
				break;
			case R.id.mainc_post:
				startIntent(AcountIDActivity.class);
				break;
			case R.id.mainc_emp_admin_phone:
				// The number is the text filled in from staffAccount, so it is empty until a staff
				// summary has loaded, and an empty number is skipped.
				String phone = mainc_emp_admin_phone.getText().toString().trim();
				if (!TextUtils.isEmpty(phone)) {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					Intent intentJ = new Intent(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + phone);
					intentJ.setData(data);
					startActivity(intentJ);
				}
				break;
			default:
				break;
			}
		}
	};
}
