/*
 * Base activity with navigation helpers that pair each start or finish with the library's slide
 * animations. mContent gives inner classes this activity as a Context.
 */
package com.valdetor.house.admin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class BaseActivity extends Activity {

	protected Activity mContent = this;

	public void startIntent(Class<?> c) {
		// Uses a fresh Intent, so the target is opened without extras.
		startIntent(new Intent(), c);
	}

	/** 带参数的 intent 打开 c，向右滑入 */
	public void startIntent(Intent intent, Class<?> c) {
		intent.setClass(this, c);
		startActivity(intent);
		// Called right after startActivity so the slide replaces the default animation for this
		// transition.
		overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
				com.galvonex.mylibrary.R.anim.push_right_out);
	}

	public void startIntentForResult(Intent intent, Class<?> c, int requestCode) {
		intent.setClass(this, c);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
				com.galvonex.mylibrary.R.anim.push_right_out);
	}

	/** 关闭本界面，向左滑出（Activity.finishActivity(int) 是另一回事） */
	public void finishActivity() {
		finish();
		overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
				com.galvonex.mylibrary.R.anim.push_left_out);
	}

	/** 打开拨号界面并填好号码，不直接拨出 */
	public void callPhone(String phone) {
		// ACTION_DIAL only opens the dialer, so no call permission is needed.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
}
