/*
 * Shows a confirmation dialog with a title, a message, and cancel and sure buttons, sized to 9/11
 * of the screen width. The message is a plain string or, when that is null or empty, a Spanned.
 * Text color, text size and button labels can be overridden through setters. Sure closes the
 * dialog and then calls onClickSure; cancel calls the optional CancleClick listener and then
 * closes the dialog.
 */
package com.valdetor.house.admin.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

/**
 * 
 * 
 * 款式： 提示框 显示 title、content（描述内容） 与两个按钮：取消 确定
 * 
 */
public abstract class MyPromptDialog extends AlertDialog {

	private Context context;
	private String title;// 标题
	private String content;// 内容
	private Spanned spanContent;
	private TextView dialog_prompt_title;// 标题
	private TextView dialog_prompt_content;// 内容
	private TextView dialog_prompt_cancel_button;// 取消按钮
	private TextView dialog_prompt_sure_button;// 确定按钮

	private DisplayMetrics metrics;
	private Resources resourse;
	private int temp = 0;

	/**
	 * Zero is the marker for "unset", so a fully transparent color value of 0 cannot be chosen
	 * through setContentColor.
	 */
	private int contentColor = 0;// 内容颜色 0则使用默认
	private int contentSize = 0;// 内容字号 0则使用默认
	private String cancelButton;// 取消按钮 名字 null则使用默认名称
	private String sureButton;// 确定按钮 名称 null则使用默认名称

	private CancleClick cancleClick;// 点击 取消的事件

	public MyPromptDialog(Context context) {
		super(context, R.style.mydialog);
		init(context);
	}

	protected MyPromptDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public MyPromptDialog(Context context, String title, Spanned spanContent) {
		super(context, R.style.mydialog);
		this.title = title;
		this.spanContent = spanContent;
		init(context);
	}
	

	/**
	 * 
	 * 
	 * @param context
	 * @param title
	 * @param content 内容
	 */
	public MyPromptDialog(Context context, String title, String content) {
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
		// Sizes the window. On a 1080-pixel screen the width is 9720/11 = 883 pixels, and the
		// height wraps the content.
		setSizeMode();
		setContentView(R.layout.dialog_prompt);
		initView();
	}

	private void initView() {

		dialog_prompt_title = findViewById(R.id.dialog_prompt_title);
		dialog_prompt_content = findViewById(R.id.dialog_prompt_content);// 内容
		dialog_prompt_cancel_button = findViewById(R.id.dialog_prompt_cancel_button);// 取消
		dialog_prompt_sure_button = findViewById(R.id.dialog_prompt_sure_button);// 确定

		// The title is set without a check, so a null title leaves the title view empty.
		dialog_prompt_title.setText(title);// 标题
		// 内容不为空则显示内容，否则显示spanContent
		if (content != null && !"".equals(content)) {
			
			dialog_prompt_content.setText(content);
		}else if(spanContent!=null){
			dialog_prompt_content.setText(spanContent);
		}
		// 内容颜色默认0.使用默认。不为0使用颜色
		if (contentColor != 0) {

			dialog_prompt_content.setTextColor(contentColor);
		}
		// 内容字号 默认0 。使用默认。不为0 使用大小
		if (contentSize != 0) {
			// TextView.setTextSize with one argument takes scaled pixels, so a value of 16 means
			// 16sp.
			dialog_prompt_content.setTextSize(contentSize);
		}

		// 按钮名称
		if (cancelButton != null) {
			// A null label keeps the layout's text, while an empty string blanks the button.
			dialog_prompt_cancel_button.setText(cancelButton);
		}
		if (sureButton != null) {
			dialog_prompt_sure_button.setText(sureButton);
		}

		dialog_prompt_cancel_button.setOnClickListener(onclick);
		dialog_prompt_sure_button.setOnClickListener(onclick);

	}

	/**
	 * 设置宽 与高度
	 */
	private void setSizeMode() {

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = metrics.widthPixels * 9 / 11;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);

	}

	/**
	 * 设置 内容 颜色
	 * 
	 * @param color
	 */
	public void setContentColor(int color) {
		// Like the other setters, this value is read once in initView, so it must be set before
		// the dialog is first shown.
		this.contentColor = color;
	}

	/**
	 * 设置 内容 大小
	 * 
	 * @param size
	 */
	public void setContentSize(int size) {
		this.contentSize = size;
	}

	/**
	 * 设置 两个按钮 的名字
	 * 
	 * @param cancelButton
	 * @param sureButton
	 */
	public void setButtonContent(String cancelButton, String sureButton) {
		this.cancelButton = cancelButton;
		this.sureButton = sureButton;
	}

	/**
	 * 监听事件
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_prompt_sure_button:// 确定
				// The dialog closes first, so onClickSure runs with this dialog already dismissed.
				dismiss();
				onClickSure();
				break;
			case R.id.dialog_prompt_cancel_button:// 取消
				// Unlike the setters, cancleClick is read at click time, so it can be set or
				// replaced while the dialog is showing.
				if (cancleClick != null) {
					cancleClick.onClickCancel();// 放回取消事件
				}
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 取消按钮 监听事件
	 * ***
	 */
	public void setCancleClick(CancleClick cancleClick) {
		this.cancleClick = cancleClick;
	}

	/**
	 * Optional callback for the cancel button; when none is set, cancel just closes the dialog.
	 */
	public interface CancleClick {
		public abstract void onClickCancel();
	}

	public abstract void onClickSure();
}
