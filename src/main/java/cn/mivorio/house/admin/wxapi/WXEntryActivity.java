package cn.mivorio.house.admin.wxapi;

import android.os.Bundle;
import android.util.Log;

import com.valdetor.house.admin.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Target of the WeChat SDK callbacks: it passes its launch intent to the SDK and closes itself
 * once a request or response arrives or the intent is not handled.
 */
public class WXEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {

	private IWXAPI api;
	private boolean apiBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apiBack = false;
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		getIntent();
		try {
			apiBack = api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// apiBack stays false when handleIntent throws or reports it did not handle the intent;
		// the screen then closes itself.
		if (!apiBack) {
			finishActivity();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i("zfb_json", "req:code:" + req.hashCode());
		finishActivity();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every response closes the screen; the error code does not change what happens.
		finishActivity();
		switch (resp.errCode) {
		default:
			return;
		}
	}
}
