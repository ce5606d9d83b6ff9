package com.valdetor.house.admin;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.valdetor.house.admin.adapter.TextAdapter;
import com.valdetor.house.admin.bean.TextInfo;
import com.valdetor.house.admin.factory.APPUploadHelper;
import com.valdetor.house.admin.sqlite.TaskDBManager;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.views.StartInfoDialog;

import java.util.ArrayList;
import java.util.List;

// 主界面底部导航栏
public class MainActivity extends FragmentActivity {

	private ListView main_cate_list;
	private int shownTab = 0;
	private int curently;

	private List<TextInfo> textInfoList;

	private Intent intent;

	/**
	 * 底部导航布局
	 */
	private View[] linears = new View[3];
	private ImageView[] imageViews = new ImageView[3];

	private TextView[] textViews = new TextView[3];
	private Fragment[] fragments = new Fragment[3];
	private FragmentManager manager;

	// 选中的按钮
	private int[] images_selected = new int[] { R.drawable.tab1_press_icon, R.drawable.tab2_press_icon,
			R.drawable.tab3_press_icon };

	// 未选中的按钮
	private int[] images = new int[] { R.drawable.tab1_normal_icon, R.drawable.tab2_normal_icon, R.drawable.tab3_normal_icon };
	private View main_remark;

	private Gson gson;

	// 注册入口
	public int regist_entry;

	// 任务红点
	private View my_tab_dot;

	long currentMilla = 0L;
	long currentMillb = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key "MainActivity" is the one LoginActivity removes when back is pressed there.
		BaseApplication.addActivity("MainActivity", this);
		setContentView(R.layout.activity_main);

		// 接收传入的数据
		intent = getIntent();
		// curently indexes fragments and the tab arrays, so it must be 0, 1 or 2. The default is
		// 0, the first tab.
		curently = intent.getIntExtra("curently_temp", 0);
		regist_entry = intent.getIntExtra("regist_entry", 0);

		gson = new Gson();
		MyStaticData.istoLogin = true;

		textInfoList = new ArrayList<TextInfo>();

		// 碎片管理器
		manager = getSupportFragmentManager();

		// 初始化
		initView();

		// 是否显示提示框
		showDialog();

		// 获取版本信息
		getVersion();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 是否有任务记录
		if (TaskDBManager.taskList.size() > 0) {
			my_tab_dot.setVisibility(View.VISIBLE);
		} else {
			my_tab_dot.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		main_remark = findViewById(R.id.main_remark);
		main_cate_list = findViewById(R.id.main_cate_list);
		my_tab_dot = findViewById(R.id.my_tab_dot);

		// 初始化fragments
		fragments[0] = manager.findFragmentById(R.id.main_fragment1);
		fragments[1] = manager.findFragmentById(R.id.main_fragment2);
		fragments[2] = manager.findFragmentById(R.id.main_fragment3);

		// 初始化布局
		linears[0] = findViewById(R.id.layout1);
		linears[1] = findViewById(R.id.layout2);
		linears[2] = findViewById(R.id.layout3);

		// 初始化nav图标和文字
		imageViews[0] = findViewById(R.id.image1);
		imageViews[1] = findViewById(R.id.image2);
		imageViews[2] = findViewById(R.id.image3);

		textViews[0] = findViewById(R.id.text1);
		textViews[1] = findViewById(R.id.text2);
		textViews[2] = findViewById(R.id.text3);

		// 显示第几条
		FragmentTransaction transcation = manager.beginTransaction();
		// All three fragments are hidden, then the chosen one shown in a second transaction, so only
		// one is ever visible and it hears onHiddenChanged(false), which loads its data.
		for (int i = 0; i < 3; i++) {
			transcation.hide(fragments[i]);
		}
		transcation.commit();
		manager.beginTransaction().show(fragments[curently]).commit();

		// changeBottom uses shownTab as the old tab. It runs while shownTab is still 0, and only
		// then is shownTab updated.
		if (curently != 0) {
			changeBottom(curently);
			shownTab = curently;
		}

		main_remark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissView();
			}
		});

		// 获取版本信息
		PackageManager packageManager = getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The version name is kept in shared static data for use outside this activity.
		MyStaticData.version_name = packageInfo.versionName;

	}

	public void setAdapter(TextAdapter adapter) {
		main_cate_list.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClick) {
		main_cate_list.setOnItemClickListener(onItemClick);
	}

	/**
	 * The list and its overlay main_remark are always shown and hidden together.
	 */
	public void dismissView() {
		main_remark.setVisibility(View.GONE);
		main_cate_list.setVisibility(View.GONE);
	}

	public void showView() {
		main_remark.setVisibility(View.VISIBLE);
		main_cate_list.setVisibility(View.VISIBLE);
	}

	/**
	 * 跳转到不同图层
	 * 
	 * @param currently
	 */
	public void changeLayout(int currently) {

		// This return is also needed for changeBottom. With shownTab 1 and currently 1, it would set
		// tab 1 to the pressed image and then straight back to the normal one.
		if (currently == shownTab) {
			return;
		}

		FragmentTransaction transcation = manager.beginTransaction();
		transcation.hide(fragments[shownTab]);
		transcation.show(fragments[currently]);
		transcation.commit();

		// This must come before shownTab is reassigned. For example, going from 0 to 2 marks tab 2
		// pressed and resets tab 0. If shownTab were set first, tab 2 would be reset as well.
		changeBottom(currently);

		shownTab = currently;
	}

	/**
	 * 改变底部数据
	 * 
	 * @param currently
	 */
	private void changeBottom(int currently) {
		imageViews[currently].setImageResource(images_selected[currently]);
		textViews[currently].setTextColor(getResources().getColor(R.color.tab_text_press));

		imageViews[shownTab].setImageResource(images[shownTab]);
		textViews[shownTab].setTextColor(getResources().getColor(R.color.tab_text_normal));

	}

	/**
	 * 布局的监听
	 * 
	 * @param view
	 */
	public void LayoutOnclickMethod(View view) {
		switch (view.getId()) {
		case R.id.layout1:
			changeLayout(0);
			break;
		case R.id.layout2:
			changeLayout(1);
			break;
		case R.id.layout3:
			changeLayout(2);
			break;
		default:
			break;
		}

	}

	// 是否弹出提示框
	private void showDialog() {
		if (regist_entry == 1) {
			// 弹出
			StartInfoDialog dialog = new StartInfoDialog(MainActivity.this);
			dialog.show();
		}
	}

	/** 响应按键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		// While the overlay is shown, any key, not only back, just closes it and is consumed.
		if (main_remark.getVisibility() == View.VISIBLE) {
			// 下拉菜单显示
			dismissView();
			return true;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 回退

			// Back on tab 1 or 2 returns to tab 0. Only back on tab 0 reaches the default
			// handling.
			if (shownTab == 0) {
				flag = super.onKeyDown(keyCode, event);
				break;
			} else {
				changeLayout(0);
			}
			flag = true;

			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	private PackageInfo packageInfo;

	// 查询版本信息
	private void getVersion() {

		// The static flag limits the update check to the first MainActivity created in the
		// process, not every creation.
		if (MyStaticData.isVersionFrist) {
			MyStaticData.isVersionFrist = false;
			// 检测是否有更新
			APPUploadHelper.getVersion(MainActivity.this, false);
		}

	}

}
