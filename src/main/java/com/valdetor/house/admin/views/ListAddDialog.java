/*
 * Presents a list of TextInfo rows through DialogTextAdapter, with a button at the bottom, and
 * forwards taps to the subclass. Tapping a row calls onClickItem with its position, and tapping
 * the button calls onClickSure; either way the dialog then closes. The window height follows the
 * list length at creation and is capped at three fifths of the screen height; the width is seven
 * elevenths of the screen width.
 */
package com.valdetor.house.admin.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.galvonex.utils.DisplayUtil;
import com.valdetor.house.admin.adapter.DialogTextAdapter;
import com.valdetor.house.admin.bean.TextInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 来自 底部 。 是一个 ListView 下面有一个新增按钮。新增来自与Activity
 * 
 * ***
 */
public abstract class ListAddDialog extends AlertDialog {

	private Context context;

	private DisplayMetrics metrics;
	private Resources resourse;
	private List<TextInfo> list;
	private int temp = 0;

	private int dpItem, dpBottom;// 自定界面，自定item的（dp）高度,与自定底部高度

	private TextView dialog_list_add_text;// 底部 按钮
	private ListView dialog_list_add_view;// 列表

	private DialogTextAdapter adapter;
	private String bottomButton;// 底部按钮名称

	public ListAddDialog(Context context) {
		super(context, R.style.mydialog);
		init(context);
	}

	protected ListAddDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	/**
	 * 构造函数 来自与数据
	 * 
	 * @param context
	 * @param list
	 */
	public ListAddDialog(Context context, List<TextInfo> list) {
		super(context, R.style.mydialog);
		this.list = list;
		init(context);
	}

	/**
	 * 构造函数 来自与数据
	 * 
	 * @param context
	 * @param list
	 */
	public ListAddDialog(Context context, List<TextInfo> list,
			String bottomButton) {
		super(context, R.style.mydialog);
		this.list = list;
		this.bottomButton = bottomButton;
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		resourse = context.getResources();
		metrics = context.getResources().getDisplayMetrics();

		dpItem = DisplayUtil.dip2px(context, 46);
		dpBottom = DisplayUtil.dip2px(context, 48);

		// Constructors without a list reach here with list null, so an empty list is created. A
		// list passed in is handed to the adapter as is.
		if (list == null) {
			list = new ArrayList<TextInfo>();

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list_add);

		// initView runs before setSizeMode, and both read list once, so rows added after creation
		// do not change the window height.
		initView();
		setSizeMode();
	}

	private void initView() {

		dialog_list_add_text = findViewById(R.id.dialog_list_add_text);
		dialog_list_add_view = findViewById(R.id.dialog_list_add_view);
		
		//点击列表 后自关闭
		dialog_list_add_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The subclass handles the tap before the dialog closes itself.
				onClickItem(position);
				//自关闭
				dismiss();
							
			}
		});
		adapter = new DialogTextAdapter(context, list);
		dialog_list_add_view.setAdapter(adapter);

		dialog_list_add_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onClickSure();
				dismiss();
			}
		});
		//设置 底部 bottomButton
		if(bottomButton!=null && !"".equals(bottomButton)){
			// A null or empty bottomButton keeps the button text from the layout.
			dialog_list_add_text.setText(bottomButton);
		}
	}

	/**
	 * 高度 自动适应。 如果超过屏幕60%。 只给与60% ***
	 */
	private void setSizeMode() {

		int size = list.size();
		int paramHeight = metrics.heightPixels * 3 / 5;//最高值  如果 没有list多 则获取list的就行
		// Example: with dpItem 138, dpBottom 144 and four items, this gives 138*4 + 144 + 7 = 703
		// pixels. On a 1920-pixel-high screen the cap is 1152, so 703 is used. The size+3 term
		// also adds one pixel for each item.
		int dialogHeight = dpItem * size + dpBottom + (size+3) ;//这个高度 

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// On a 1080-pixel-wide screen this is 7560/11 = 687 pixels after integer division.
		params.width = metrics.widthPixels * 7 / 11;

		params.height = Math.min(paramHeight, dialogHeight);
		getWindow().setAttributes(params);
	}

	/**
	 * 
	 * 是列表点击事件 里面（position）代表是那个选项
	 * **/
	public abstract void onClickItem(int position);

	/**
	 * 操作。是底部按钮 。新增事件 *
	 */
	public abstract void onClickSure();
}
