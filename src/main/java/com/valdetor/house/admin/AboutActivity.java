/*
 * Shows an about screen with a title bar, the app version taken from MyStaticData, a version
 * button and a share entry. onCreate inflates the layout, then wires the title bar and the body
 * views, and both body buttons share one click listener. The share popup is built on the first
 * share tap and kept for later taps. Each tap hands it a freshly scaled launcher-icon thumbnail.
 */
package com.valdetor.house.admin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.valdetor.house.admin.factory.APPUploadHelper;
import com.valdetor.house.admin.factory.SharePopupWindow;
import com.valdetor.house.admin.utils.MyStaticData;

public class AboutActivity  extends Activity {
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;
	private Gson gson;
	private TextView about_version;
	private TextView about_version_button;
	private TextView about_share;
	/**
	 * Null until the first share tap. The same popup instance is then reused.
	 */
	private SharePopupWindow sharePop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		gson = new Gson();
		initTitle();
		initView();
	}
	private void initTitle(){
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		cell_title_name.setText("关于");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing transition uses these animations
				// instead of the default.
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
	}
	private void initView(){
		about_version = findViewById(R.id.about_version);
		about_version_button = findViewById(R.id.about_version_button);
		about_share = findViewById(R.id.about_share);
		about_version.setText("安居管家    v"+MyStaticData.version_name);
		about_version_button.setOnClickListener(onclick);
		about_share.setOnClickListener(onclick);
	}
	
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.about_version_button:
					// Passes true to the shared helper with this activity as context. What the
					// flag selects is decided inside APPUploadHelper.
					APPUploadHelper.getVersion(AboutActivity.this, true);
					break;
				case R.id.about_share:
					if(sharePop==null){
						sharePop = new SharePopupWindow(AboutActivity.this);
					}
					// Decodes the full-size launcher icon, scales it to a 150x150 thumbnail, then
					// recycles the source, since only the thumbnail is passed on.
					Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);  
					Bitmap thumbBmp=Bitmap.createScaledBitmap(bmp, 150, 150, true);  
					bmp.recycle();  
					// The arguments are the download link, share title, description text,
					// thumbnail and an empty final string.
					sharePop.setData("http://content.anju.example/anjuguanjia-download.html", 
							"为您推荐《安居管家》", 
							"《安居管家》是安居软件为房屋租赁关系中房东及租房管理人员提供的智能化租房业务管理APP。配合智能管理终端，为用户提供出租房屋内的房客管理、水电计费、卡片充值、营收统计等服务功能。", 
							thumbBmp, "");
					sharePop.showPopup();
					break;
			}
		}
	};
}
