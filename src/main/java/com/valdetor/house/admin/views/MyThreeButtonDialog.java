/*
 * Shows a modal prompt with a title, a message and three buttons, each routed to its own abstract
 * callback in a subclass. Constructors and setters only store values. onCreate sizes the window to
 * the screen width, inflates the layout and copies those values into the views, so
 * setContentColor, setContentSize and setButtonContent take effect only if called before the
 * dialog is first shown. One shared click listener tells the buttons apart by view id, runs the
 * matching callback and then dismisses.
 */
package com.valdetor.house.admin.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

public abstract class MyThreeButtonDialog extends AlertDialog {
	private String title;
	private String content;
	private String cancelButton;
	private String twoButton;
	private String sureButton;
	/**
	 * Zero in either field means unset, and the layout's own color or size is kept.
	 */
	private int contentColor = 0;
	private int contentSize = 0;
	private Context context;
	private TextView dialog_three_button_title;
	private TextView dialog_three_button_content;
	private TextView dialog_three_button_cancel_button;
	private TextView dialog_three_button_two_button;
	private TextView dialog_three_button_sure_button;
	private DisplayMetrics metrics;
	private int temp = 0;
	private Resources resourse;

	public MyThreeButtonDialog(Context context) {
		super(context, R.style.mydialog);
		init(context);
	}

	protected MyThreeButtonDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public MyThreeButtonDialog(Context context, String title, String content) {
		super(context, R.style.mydialog);
		this.title = title;
		this.content = content;
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		resourse = context.getResources();
		metrics = context.getResources().getDisplayMetrics();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSizeMode();
		setContentView(R.layout.dialog_three_button);
		initView();
	}

	private void initView() {
		dialog_three_button_title = findViewById(R.id.dialog_three_button_title);
		dialog_three_button_content = findViewById(R.id.dialog_three_button_content);
		dialog_three_button_cancel_button = findViewById(R.id.dialog_three_button_cancel_button);
		dialog_three_button_sure_button = findViewById(R.id.dialog_three_button_sure_button);
		dialog_three_button_two_button = findViewById(R.id.dialog_three_button_two_button);
		// Null text leaves whatever the layout already shows in that view, so a caller may supply
		// only some of the strings.
		if (title != null) {
			dialog_three_button_title.setText(title);
		}
		if (content != null) {
			dialog_three_button_content.setText(content);
		}
		// 是否设置自定义文字颜色
		if (contentColor != 0) {
			dialog_three_button_content.setTextColor(contentColor);
		}
		// 是否设置单击消息提示的文字大小
		if (contentSize != 0) {
			// The int is passed to TextView.setTextSize(float), which reads it as scaled pixels
			// (sp).
			dialog_three_button_content.setTextSize(contentSize);
		}
		if (cancelButton != null) {
			dialog_three_button_cancel_button.setText(cancelButton);
		}
		if (sureButton != null) {
			dialog_three_button_sure_button.setText(sureButton);
		}
		if (twoButton != null) {
			dialog_three_button_two_button.setText(twoButton);
		}
		dialog_three_button_cancel_button.setOnClickListener(onclick);
		dialog_three_button_sure_button.setOnClickListener(onclick);
		dialog_three_button_two_button.setOnClickListener(onclick);
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ids not listed fall to default and do nothing; each matched case calls its callback
			// before dismissing, so the callback still runs with the dialog showing.
			switch (v.getId()) {
			case R.id.dialog_three_button_sure_button:
				onClickSure();
				dismiss();
				break;
			case R.id.dialog_three_button_two_button:
				onClickTwoButton();
				dismiss();
				break;
			case R.id.dialog_three_button_cancel_button:
				onClickCancel();
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 保存（可）
	 */
	public abstract void onClickSure();
	/**
	 * 二维码（可）
	 */
	public abstract void onClickTwoButton();
	/**
	 * 取消（不可）
	 */
	public abstract void onClickCancel();

	/**
	 * 设置对话框的大小
	 */
	private void setSizeMode() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Integer division rounds down: a 1080-pixel-wide screen gives 1080 * 10 / 11 = 981
		// pixels, and the height follows the content.
		params.width = metrics.widthPixels * 10 / 11;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
	}

	/**
	 * 内容文字颜色
	 */
	public void setContentColor(int contentColor) {
		this.contentColor = contentColor;
	}

	/**
	 * 内容文字大小
	 */
	public void setContentSize(int contentSize) {
		this.contentSize = contentSize;
	}
	/**
	 * 设置按钮文字内容
	 */
	public void setButtonContent(String cancelButton, String twoButton, String sureButton) {
		this.cancelButton =cancelButton;
		this.twoButton = twoButton;
		this.sureButton = sureButton;
	}

}
