/*
 * Bottom-anchored share sheet offering QQ friends, Qzone, WeChat chat and WeChat Moments. Callers
 * set the content with setData, then call showPopup, which first adds a full-screen tinted
 * ImageView over the activity's content frame and then shows the popup. Each share button forwards
 * the stored content to ShareUtils and dismisses the sheet. Every dismissal, whether from a button
 * or a touch outside, runs the dismiss listener, which removes the tint view again.
 */
package com.valdetor.house.admin.factory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.utils.ShareUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class SharePopupWindow {

	/**
	 * The activity is kept for ShareUtils calls and resources, so this object should not outlive
	 * it.
	 */
	private Activity context;
	private PopupWindow popup;
	private LayoutInflater inflater;
	private View mainView,share_qq,share_qzone,share_weixin,share_wx_friend;
	private ColorDrawable color;
	private IWXAPI wxApi;
	private ViewGroup decorView;
	private FrameLayout contentView;
	private ImageView imageMark;
	private DisplayMetrics metrics;
	//分享的内容
	private String webUrl;
	private String title;
	private String description;
	private Bitmap thumb;
	private String thumbUrl;
	/**
	 * Qzone takes a list of image URLs, so this list mirrors thumbUrl as its only element.
	 */
	private ArrayList<String> thumbs;
	
	/**
	 * Every branch dismisses after sharing, and that dismissal also removes the tint view through
	 * the dismiss listener.
	 */
	private OnClickListener onclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_qq:// QQ好友
				ShareUtils.shareToQQ(context, webUrl, title, description, thumbUrl);
				dismiss();
				break;
			case R.id.share_qzone:// QQ空间
				ShareUtils.shareToQzone(context, webUrl, title, description, thumbs);
				dismiss();
				break;
			case R.id.share_weixin:// 微信好友
				// The last argument picks the WeChat target: false for a chat, true for Moments.
				ShareUtils.shareToWX(wxApi, webUrl, title, description, thumb, false);
				dismiss();
				break;
			case R.id.share_wx_friend:// 微信朋友圈
				ShareUtils.shareToWX(wxApi, webUrl, title, description, thumb, true);
				dismiss();
				break;
			}
		}
	};
	

	public SharePopupWindow(Activity context) {
		this.context = context;
		// The decor view's first child is searched for android.R.id.content, the frame the tint
		// view is later added to and removed from.
		this.decorView = (ViewGroup) context.getWindow().getDecorView();
		this.contentView = decorView.getChildAt(0).findViewById(android.R.id.content);
		this.inflater = LayoutInflater.from(context);
		// mainView must be inflated here, before initPopup wraps it and initView looks up its
		// buttons.
		this.mainView = inflater.inflate(R.layout.cell_share, null);
		this.color = new ColorDrawable(context.getResources().getColor(com.galvonex.mylibrary.R.color.transparent_black));
		this.metrics = context.getResources().getDisplayMetrics();
		this.thumbs = new ArrayList<>();
		// This API handle is used only by the two WeChat branches.
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		initPopup();
		initView();
	}

	private void initView() {
		share_qq = mainView.findViewById(R.id.share_qq);
		share_qzone = mainView.findViewById(R.id.share_qzone);
		share_weixin = mainView.findViewById(R.id.share_weixin);
		share_wx_friend = mainView.findViewById(R.id.share_wx_friend);
		
		share_qq.setOnClickListener(onclick);
		share_qzone.setOnClickListener(onclick);
		share_weixin.setOnClickListener(onclick);
		share_wx_friend.setOnClickListener(onclick);
	}

	private void initPopup() {
		imageMark = new ImageView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageMark.setLayoutParams(params);
		// A color resource set as the image fills the whole view with that tint.
		imageMark.setImageResource(R.color.black_tranl);
		
		// Full width and content height, focusable so the popup takes touches and the back key.
		this.popup = new PopupWindow(mainView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		ColorDrawable drawable = new ColorDrawable(context.getResources().getColor(com.galvonex.mylibrary.R.color.transparent_black));
		popup.setBackgroundDrawable(drawable);
		this.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Together with the background drawable set above, a touch outside the sheet dismisses it.
		this.popup.setOutsideTouchable(true);
		this.popup.setAnimationStyle(R.style.popup_animation);
		
		this.popup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Removing the tint here keeps it paired with every dismissal path, not only
				// button clicks.
				if(contentView != null){
					contentView.removeView(imageMark);
				}
			}
		});
	}
	
	public void showPopup(){
		// Call only while the popup is hidden, because imageMark would otherwise be added a second
		// time, and a view can have only one parent.
		contentView.addView(imageMark);
		popup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
	}
	
	public void dismiss(){
		popup.dismiss();
	}
	
	public boolean isShowing(){
		return popup.isShowing();
	}
	
	public void setData(String webUrl,String title,String description,Bitmap thumb,String thumbUrl){
		this.webUrl = webUrl;
		this.title = title;
		this.description = description;
		this.thumb = thumb;
		this.thumbUrl = thumbUrl;
		// Clearing first keeps the Qzone list at exactly one entry, the latest thumbUrl, even when
		// that value is null.
		this.thumbs.clear();
		this.thumbs.add(thumbUrl);
	}
}
