/*
 * Wraps a PopupWindow that slides up from the bottom of an activity, spans the full width and
 * three quarters of the screen height, and dims the page behind it. showPopup adds a full-size
 * translucent ImageView to the activity's content frame before showing, and the dismiss listener
 * removes it, so the overlay stays on screen only while the popup is open.
 */
package com.valdetor.house.admin.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.mivorio.house.admin.R;

public class MyPopupWindow {
	private Activity context;
	private PopupWindow popup;
	// 屏幕的高度 与宽度
	private DisplayMetrics metrics;

	// 获取当前activity 布局 设置 黑幕用
	private ViewGroup decorView;
	private FrameLayout contentView;
	private View mainView;// popup 布局主Item
	private LayoutInflater inflater;

	private ImageView imageMark;

	public MyPopupWindow(Activity context) {
		this.context = context;
		decorView = (ViewGroup) context.getWindow().getDecorView();
		// android.R.id.content is the FrameLayout that holds the activity's own layout, and it
		// serves as the parent for the dimming view.
		contentView = decorView.getChildAt(0)
				.findViewById(android.R.id.content);

		inflater = LayoutInflater.from(context);

		metrics = context.getResources().getDisplayMetrics();

		initPopup();
	}

	public void initPopup() {

		// The last argument makes the popup focusable, so it can take key input and the soft
		// keyboard. On a 1920-pixel-high screen the height is 1440 pixels.
		popup = new PopupWindow(mainView, ViewGroup.LayoutParams.FILL_PARENT,
				metrics.heightPixels * 3 / 4, true);
		ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
		popup.setBackgroundDrawable(drawable);

		// 键盘弹起时的输入模式
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// 点击外部区域关闭
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.popup_animation);
		
		// 消失时 去除遮盖框
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			  
			@Override
			public void onDismiss() {
				if(contentView!=null){
					contentView.removeView(imageMark);
				}
				
			}
		});
		
		imageMark = new ImageView(context);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		imageMark.setLayoutParams(params);
		imageMark.setImageResource(R.color.black_tranl);
	}

	/**
	 * Call this only while the popup is hidden: imageMark can have just one parent, and only the
	 * dismiss listener removes it.
	 */
	public void showPopup() {

		//在当前布局上 加上遮盖框
		contentView.addView(imageMark);
		
		//显示在屏幕底部
		popup.showAtLocation(contentView, Gravity.BOTTOM , 0, 0);
	}

	public void dismiss() {
		
		popup.dismiss();
	}
	
	public boolean isShowing(){
		return popup.isShowing();
	}
}
