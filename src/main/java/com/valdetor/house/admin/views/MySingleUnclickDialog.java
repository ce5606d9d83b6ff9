/*
 * Shows a modal one-button prompt with a title and message from the constructor, sized to a
 * fraction of the screen width. Constructors only store text and screen metrics, and onCreate
 * sizes the window, inflates the layout and binds the views. Because of this, setContentColor must
 * be called before the dialog is first shown. The button runs the subclass's onSureClick and then
 * dismisses, while the back key dismisses and also finishes the hosting activity.
 */
package com.valdetor.house.admin.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

public abstract class MySingleUnclickDialog extends AlertDialog {
	private String title;
	private String content;
	private Context context;
	private TextView dialog_prompt_single_title;
	private TextView dialog_prompt_single_content;
	private TextView dialog_prompt_single_button;
	private DisplayMetrics metrics;
	private int temp = 0;
	/**
	 * Zero means no custom color, so a color value of 0 can never be applied to the message.
	 */
	private int contentColor;
	private Resources resourse;

	public MySingleUnclickDialog(Context context) {
		super(context, R.style.mydialog);
		init(context);
	}

	protected MySingleUnclickDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public MySingleUnclickDialog(Context context, String title, String content) {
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
		// Touching outside does nothing, so the dialog closes only through the button or the back
		// key.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_prompt_single);
		initView();
	}

	private void initView() {
		dialog_prompt_single_title = findViewById(R.id.dialog_prompt_single_title);
		dialog_prompt_single_content = findViewById(R.id.dialog_prompt_single_content);
		dialog_prompt_single_button = findViewById(R.id.dialog_prompt_single_button);
		dialog_prompt_single_title.setText(title);
		dialog_prompt_single_content.setText(content);
		// 是否设置自定义文字颜色
		if (contentColor != 0) {
			dialog_prompt_single_content.setTextColor(contentColor);
		}
		dialog_prompt_single_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The callback runs while the dialog is still showing, and dismiss follows
				// whatever the callback does.
				onSureClick();
				dismiss();
			}
		});

	}

	/**
	 * 确定
	 */
	public abstract void onSureClick();

	/**
	 * 设置对话框的大小
	 */
	private void setSizeMode() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Integer division rounds down: on a 1080-pixel-wide screen the width is 1080 * 9 / 11 =
		// 883 pixels.
		params.width = metrics.widthPixels * 9 / 11;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			((Activity) context).finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * 内容文字颜色
	 */
	public void setContentColor(int contentColor) {
		this.contentColor = contentColor;
	}

}
