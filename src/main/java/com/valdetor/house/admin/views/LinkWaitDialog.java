package com.valdetor.house.admin.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

/**
 * 
 * 
 *款式：  链接等待  透明款式  然后如果按返回键 就会  虚拟退出
 *
 */
public abstract class LinkWaitDialog extends AlertDialog {

	private Context context;
	private TextView dialog_link_wait_text;// 提示信息
	private ImageView dialog_link_wait_image;// 图片
	// 加载动画
	private Animation animation;
	
	private Handler handler = new Handler();
	/**
	 * Shown in turn as contents[textIndex % 3], so any new entry must be placed within the first three.
	 */
	private String[] contents = { "连接中...", "连接中.", "连接中.." };// 提示信息不停的改变
	private int textIndex = 0;
	
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			// 设置文本
			dialog_link_wait_text.setText(contents[textIndex % 3]);
			// textIndex only grows while shown; dismiss resets it so the next showing starts at the
			// first text.
			textIndex++;
			handler.postDelayed(task, 500);
		}

	};
	public LinkWaitDialog(Context context) {
		super(context, R.style.my_dialog);// 透明
		this.context = context;
	}
	protected LinkWaitDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);//设置点击屏幕不会退出
		setContentView(R.layout.dialog_link_wait);// 设置界面
		
		initView();
	}
	
	private void initView() {
		dialog_link_wait_text = findViewById(
				R.id.dialog_link_wait_text);
		dialog_link_wait_image = findViewById(
				R.id.dialog_link_wait_image);
		animation = AnimationUtils.loadAnimation(context,
				R.anim.loading_animation);
	}
	
	@Override
	public void show(){
		super.show();
		// super.show() runs first because it triggers onCreate on the first show, which loads the
		// image view and animation.
		if(animation!=null&& dialog_link_wait_image!=null){
			dialog_link_wait_image.startAnimation(animation);
		}
		handler.removeCallbacks(task);
		handler.post(task);
	}
	
	@Override
	public void dismiss(){
		super.dismiss();
		handler.removeCallbacks(task);
		textIndex = 0;// 下一次开始 默认为0
	}
	//让 虚拟键 返回负责 取消
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// keyDismiss runs before dismiss. Returning true consumes Back, so the default cancel
			// path never runs.
			keyDismiss();
			dismiss();
			return true;// 消费返回键事件
		} else {
			return super.onKeyDown(keyCode, event);
		}
		

	}
	public abstract void keyDismiss();
}
