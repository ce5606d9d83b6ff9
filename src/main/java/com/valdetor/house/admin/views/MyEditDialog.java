/*
 * Shows a titled text box with cancel and sure buttons, and passes the trimmed text to the
 * subclass. Title, hint and starting text come from the constructors or setContentText and are
 * applied once in initView, so they must be set before the dialog is first shown. Pressing sure
 * with blank text shows a toast and leaves the dialog open; otherwise the dialog closes, which
 * also hides the soft keyboard, and onClickSure receives the text. Tapping the text box focuses it
 * and opens the keyboard.
 */
package com.valdetor.house.admin.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.galvonex.views.ToastView;
import com.valdetor.house.admin.utils.KeyBoardUtils;

/**
 * 
 * 
 *款式：  编辑框（多个editText 自编辑框 如果多个则另外再写）
 *参数： 如果确定。 反回editText的内容
 *
 */
public abstract class MyEditDialog extends Dialog {

	private Context context;
	private String title;
	private String content;//直接 传入内容
	private String hintStr;//提醒 不为null  给与编辑框加载此内容。 默认无:
	private LinearLayout dialog_edit_main;
	private TextView dialog_edit_title;// 标题
	private EditText dialog_edit_content;// 编辑框
	private TextView dialog_edit_cancel_button;// 取消按钮
	private TextView dialog_edit_sure_button;// 确定按钮

	private DisplayMetrics metrics;
	private Resources resourse;
	
	
	public MyEditDialog(Context context) {
		super(context, R.style.mydialog);
		init(context);
	}
	
	public MyEditDialog(Context context, String title) {
		super(context, R.style.mydialog);
		this.title = title;
		init(context);
	}
	
	public MyEditDialog(Context context, String title,String hintStr) {
		super(context, R.style.mydialog);
		this.title = title;
		this.hintStr = hintStr;
		init(context);
	}

	protected MyEditDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		resourse = context.getResources();
		metrics = context.getResources().getDisplayMetrics();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setSizeMode calls requestWindowFeature, which Android accepts only before content is
		// added, so it has to run before setContentView.
		setSizeMode();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit);
		initView();
	}

	
	private void initView() {

		dialog_edit_main = findViewById(R.id.dialog_edit_main);
		dialog_edit_title = findViewById(R.id.dialog_edit_title);
		dialog_edit_content = findViewById(R.id.dialog_edit_content);
		dialog_edit_cancel_button = findViewById(R.id.dialog_edit_cancel_button);
		dialog_edit_sure_button = findViewById(R.id.dialog_edit_sure_button);
		if(hintStr!=null && ! "".equals(hintStr)){//设置提示
			dialog_edit_content.setHint(hintStr);
		}
		if (title != null && !"".equals(title)) {
			dialog_edit_title.setText(title);
		}
		if (content != null && !"".equals(content)) {
			dialog_edit_content.setText(content);
		}
		
		dialog_edit_cancel_button.setOnClickListener(onclick);
		dialog_edit_sure_button.setOnClickListener(onclick);
		dialog_edit_content.setOnClickListener(onclick);

		// The root layout gets the same width as the window, 9/11 of the screen; on a 1080-pixel
		// screen that is 9720/11 = 883 pixels.
		dialog_edit_main.setLayoutParams(new FrameLayout.LayoutParams(
				metrics.widthPixels * 9 / 11, FrameLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void dismiss() {
		//先关 键盘。然后关Dialog
		KeyBoardUtils.closeKeybord(dialog_edit_content, context);
		super.dismiss();
	}
	
	/**
	 * 设置宽 与高度
	 */
	private void setSizeMode() {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 此行必须放在settContentView 前面
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = metrics.widthPixels * 9 / 11;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);

	}

	/**
	 * 设置显示的内容
	 */
	public void setContentText(String content) {

		// The value is only stored here and is shown when initView runs; a null or empty value
		// leaves the box as the layout defines it.
		this.content = content;
	}


	/**
	 * 监听事件
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_edit_sure_button:// 确定
				// Leading and trailing spaces are dropped, so "  ab " becomes "ab", and a box
				// holding only spaces counts as empty.
				String content = dialog_edit_content.getText().toString()
						.trim();
				if ("".equals(content)) {
					ToastView.setToasd(context, "请输入内容");
					break;
				}
				// The dialog and the keyboard close before the subclass receives the text.
				dismiss();
				onClickSure(content);
				break;
			case R.id.dialog_edit_cancel_button:// 取消
				dismiss();
				break;
			case R.id.dialog_edit_content:// 编辑框（弹出键盘）
				// Focus is requested before the keyboard opens, so the keyboard has this box as
				// its focused target.
				dialog_edit_content.requestFocus();
				dialog_edit_content.setFocusable(true);
				KeyBoardUtils.openKeybord(dialog_edit_content, context);

				break;
			default:
				break;
			}
		}
	};

	public abstract void onClickSure(String content);
}
