/*
 * Shows a screen with a single share entry for the tenant app. Tapping it creates the
 * SharePopupWindow once, fills it with a download link, title, description and a 150x150 thumbnail
 * scaled from the launcher icon, then shows it.
 */
package com.valdetor.house.admin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.factory.SharePopupWindow;

public class AboutTenantActivity extends BaseActivity{
	private TextView about_tenant_share;
	private Bitmap thumb;
	private SharePopupWindow sharePop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_tenant);
		initView();
	}
	
	private void initView(){
		about_tenant_share = findViewById(R.id.about_tenant_share);
		about_tenant_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sharePop==null){
					sharePop = new SharePopupWindow(AboutTenantActivity.this);
				}
				// A new thumbnail is built on every tap. The full-size source is recycled once the
				// scaled copy exists.
				Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);  
				Bitmap thumbBmp=Bitmap.createScaledBitmap(bmp, 150, 150, true);  
				bmp.recycle();  
				sharePop.setData("http://content.anju.example/yuzuke-download.html", "房客专用APP--寓租客", 
						"《寓租客》是为安居智能公寓管理系统中房客用户提供的专用APP，房客可通过《寓租客》APP完成水电费的缴纳、卡片充值任务的申请、消费记录的查询管理等操作。", 
						thumbBmp, "");
				sharePop.showPopup();
			}
		});
	}
}
