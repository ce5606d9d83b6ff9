/*
 * Shows a list of TextInfo items in a dialog whose width is a fixed share of the screen and whose
 * height follows the number of items. The dialog keeps its own list and only replaces that list's
 * contents, and the adapter built in onCreate shows that list. Items may be supplied before the
 * dialog is shown or while it is showing. A tap calls the subclass's onClickListItem and then
 * dismisses the dialog, and every dismissal reaches the optional ListDialogDismiss.
 */
package com.valdetor.house.admin.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.adapter.DialogTextAdapter;
import com.valdetor.house.admin.bean.TextInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项列表对话框。点击一项后回调 onClickListItem 并自关闭。
 * 
 * The items are copied into the dialog's own list, so the caller may refill its list on another
 * thread and hand it over with notifiyData on the UI thread.
 */
public abstract class ListDialog extends AlertDialog {

	private Context context;
	private DisplayMetrics metrics;
	private List<TextInfo> list = new ArrayList<TextInfo>();
	private int dpItem;// 每一项的高度（像素）

	private ListView dialog_list_view;// 列表
	private DialogTextAdapter adapter;
	private ListDialogDismiss dialogDismiss;

	public ListDialog(Context context) {
		super(context, R.style.mydialog);
		init(context);
	}

	/**
	 * 构造函数 来自与数据
	 */
	public ListDialog(Context context, List<TextInfo> list) {
		super(context, R.style.mydialog);
		// The caller's items are copied, so later changes to the caller's list do not reach the
		// dialog until setList or notifiyData is called.
		this.list.addAll(list);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		metrics = context.getResources().getDisplayMetrics();
		// This is 46 dp converted to pixels and rounded. For example, density 2.0 gives 92.5,
		// stored as 92, and density 1.5 gives 69.5, stored as 69.
		dpItem = (int) (46 * metrics.density + 0.5f);
		// Any dismissal (item click, back key, outside touch) is reported to the listener.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialogDismiss != null) {
					dialogDismiss.onDismiss();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list);

		dialog_list_view = findViewById(R.id.dialog_list_view);
		dialog_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item callback runs before dismiss(), so a ListDialogDismiss listener always
				// sees the click's effects first.
				onClickListItem(position);
				dismiss();
			}
		});
		// The adapter receives this.list itself. setList changes that list in place, so the
		// adapter stays in step without being rebuilt.
		adapter = new DialogTextAdapter(context, list);
		dialog_list_view.setAdapter(adapter);
		setSizeMode();
	}

	/**
	 * 替换列表内容（显示前调用）
	 */
	public void setList(List<TextInfo> list) {
		// Clearing and refilling, rather than assigning a new list, keeps the adapter pointed at
		// the same list object.
		this.list.clear();
		this.list.addAll(list);
		// Before onCreate the adapter is null, so only the data is stored. onCreate later builds
		// the adapter over it and sizes the window.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			setSizeMode();
		}
	}

	/**
	 * 刷新正在显示的列表（须在 UI 线程调用）
	 */
	public void notifiyData(List<TextInfo> list) {
		// This is the same as setList. Because it touches the adapter and the window, it has to
		// run on the UI thread once the dialog is showing.
		setList(list);
	}

	public void setDialogDismiss(ListDialogDismiss dialogDismiss) {
		this.dialogDismiss = dialogDismiss;
	}

	/**
	 * 高度随列表自适应，最高为屏幕的 3/5
	 */
	private void setSizeMode() {
		int size = list.size();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Width is 7/11 of the screen, multiplied before dividing. For example, 1080 px gives 7560
		// / 11 = 687.
		params.width = metrics.widthPixels * 7 / 11;
		// Height is the smaller of 3/5 of the screen and dpItem*size + size + 3. For example, at
		// dpItem 92 with 5 items this is 468, and on a 1920 px screen the cap is 1152, so the
		// height is 468. An empty list gives 3 px.
		params.height = Math.min(metrics.heightPixels * 3 / 5, dpItem * size + size + 3);
		getWindow().setAttributes(params);
	}

	/**
	 * 列表点击事件，position 为被点击的选项
	 */
	public abstract void onClickListItem(int position);

	/**
	 * 对话框关闭的回调
	 */
	public interface ListDialogDismiss {
		void onDismiss();
	}
}
