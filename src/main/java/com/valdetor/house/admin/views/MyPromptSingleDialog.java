/*
 * Shows a notice with a title, a message and one button that closes it, at 9/11 of the screen
 * width. Unlike the two-button prompt, this class is concrete and reports nothing back. Title and
 * message are fixed at construction and set without checks, so null values leave the views empty.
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

/**
 * 
 * 
 * 款式： 提示框 显示 title、content（描述内容） 与一个按钮
 * （点击后消失）
 * 
 */
public class MyPromptSingleDialog extends AlertDialog {

	private Context context;
	private String title;// 标题
	private String content;// 内容
	private TextView dialog_prompt_single_title;// 标题
	private TextView dialog_prompt_single_content;// 内容
	private TextView dialog_prompt_single_button;// 确定按钮

	private DisplayMetrics metrics;
	private Resources resourse;
	private int temp = 0;

	/**
	 * With this constructor, title and content stay null, so both text views are cleared when the
	 * dialog is created.
	 */
	public MyPromptSingleDialog(Context context) {
		super(context, R.style.mydialog);
		init(context);
	}

	protected MyPromptSingleDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	
	/**
	 * 
	 * @param context
	 * @param title
	 * @param content 内容
	 */
	public MyPromptSingleDialog(Context context, String title, String content) {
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
		// Sizes the window after super.onCreate. On a 1080-pixel screen the width is 9720/11 = 883
		// pixels, and the height wraps the content.
		setSizeMode();
		setContentView(R.layout.dialog_prompt_single);
		initView();
	}
	
	private void initView(){
		
		dialog_prompt_single_title = findViewById(R.id.dialog_prompt_single_title);
		dialog_prompt_single_content = findViewById(R.id.dialog_prompt_single_content);//内容
		
		dialog_prompt_single_button = findViewById(R.id.dialog_prompt_single_button);//确定
		dialog_prompt_single_title.setText(title);//标题
		dialog_prompt_single_content.setText(content);
		
		//监听 确定按钮
		dialog_prompt_single_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The qualified this is needed because a plain this here would refer to the
				// anonymous listener.
				MyPromptSingleDialog.this.dismiss();
			}
		});
		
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
}
