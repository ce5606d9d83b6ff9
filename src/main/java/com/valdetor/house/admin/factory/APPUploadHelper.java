/*
 * Checks the server for a newer app version and drives the upgrade prompt. getVersion sends the
 * local version name, Gson parses the response's "data" field into a VersionInfo, and any
 * differing version string opens either a forced or an optional dialog. Both dialogs hand a URL
 * starting with "http" to DownloadService, or show an error toast for any other URL.
 */
package com.valdetor.house.admin.factory;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.galvonex.utils.NetWork;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.bean.VersionInfo;
import com.valdetor.house.admin.service.DownloadService;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;
import com.valdetor.house.admin.views.MyPromptDialog;
import com.valdetor.house.admin.views.MySingleUnclickDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 版本升级帮助类，用于升级弹出框
 * */
public class APPUploadHelper {
	/**
	 *  获取版本信息，如果有最新版，则弹出更新dialog
	 * @param context 上下文
	 * @param isshowToast 是否显示Toast ,true显示，false不显示
	 * */
	public static void getVersion(final Activity context, final boolean isshowToast) {
		// A single Gson instance is captured by the callback below and used once the response
		// arrives.
		final Gson gson = new Gson();
		String url = MyUrl.get_version_url;
		Map<String, String> params = new HashMap<String, String>();
		// The server receives the installed version name under the key "version".
		params.put("version", MyStaticData.version_name);
		MyHttpConn myHttpConn = new MyHttpConn(context, false);
		myHttpConn.getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject object) {
				String data = object.optString("data");
				// A missing "data" key gives an empty string, for which Gson returns null, so
				// nothing is shown.
				final VersionInfo info = gson.fromJson(data, VersionInfo.class);
				if (info != null) {
					// This is plain string inequality, not an ordering: local "1.2.0" against
					// server "1.1.9" still opens a dialog.
					if (!MyStaticData.version_name.equals(info.getVersion())) {
						// Only the exact string "1" forces the upgrade; null, "0" or anything else
						// takes the optional path.
						if ("1".equals(info.getForceUpgrade())) {
							forceUploadDialog(context,info);
						} else {
							uploadDialog(context, info);
						}
					} else {
						// With isshowToast false, an up-to-date result stays silent.
						if (isshowToast) {
							ToastView.setToasd(context, "已经是最新版本");
						}
					}
				}
			}

			@Override
			public void error(String errMsg, int code) {
			}
		});
	}

	private static void uploadDialog(final Activity context, final VersionInfo info){
		// The release notes arrive as HTML and are flattened to plain text before being shown.
		MyPromptDialog dialog = new MyPromptDialog(context, "发现新版本",
				Html.fromHtml(info.getContent()).toString()) {
			@Override
			public void onClickSure() {
				// startsWith("http") also accepts "https" URLs.
				if(info.getUrl().startsWith("http")){
					sendToService(context,info.getUrl());
				}else{
					ToastView.setToasd(context, "参数有误，等待调试");
				}
			}
		};
		// The left button cancels and the right one starts the update.
		dialog.setButtonContent("取消", "立即更新");
		dialog.setContentColor(context.getResources().getColor(R.color.main_color));
		dialog.show();
	}

	private static void forceUploadDialog(final Activity context, final VersionInfo info) {
		// Only the single confirm callback is overridden here, and it runs the same URL check as
		// the optional dialog.
		MySingleUnclickDialog dialog = new MySingleUnclickDialog(context, "发布新版本，强制更新", Html.fromHtml(info.getContent()).toString()) {
			@Override
			public void onSureClick() {
				if(info.getUrl().startsWith("http")){
					sendToService(context,info.getUrl());
				}else{
					ToastView.setToasd(context, "参数有误，等待调试");
				}

			}
		};
		dialog.setContentColor(context.getResources().getColor(R.color.main_color));
		dialog.show();
	}
	/**
	 * Download work is handed off to DownloadService, which reads the URL from the "download_url"
	 * extra.
	 */
	private static void sendToService(Activity context,String url){
		Intent intent = new Intent();
		intent.putExtra("download_url",url);
		intent.setClass(context, DownloadService.class);
		context.startService(intent);
	}
	private static void downloadApk(final Activity context, String url) {
		String destFileDir = context.getExternalFilesDir("xitong").getPath();
		if (NetWork.isNetworkConnected(context)) {
			Map<String, String> headers = new HashMap<>();
			headers.put("Accept", "application/json");
			OkHttpUtils.get().headers(headers).url(url).build().execute(new FileCallBack(destFileDir, "yugong_admin.apk") {
				@Override
				public void onError(Call call, Exception e, int id) {
				}

				@Override
				public void onResponse(File response, int id) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + response.getAbsolutePath()), "application/vnd.android.package-archive");
					context.finish();
					context.overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
				}
			});
		} else {
			ToastView.setToasd(context, "没有网络");
		}
	}
}
