/*
 * Downloads an update package from the URL passed in the start intent and reports progress in a
 * custom notification. When the download finishes it opens the system installer on the saved file.
 * One notification id is reused for every update, so the same notification changes in place from
 * "downloading" to "done" or "failed". The service stops itself on both success and error, and it
 * is never bound.
 */
package com.valdetor.house.admin.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.galvonex.mylibrary.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * 下载新版本安装包，通知栏显示下载进度，下载完成后打开安装界面
 */
public class DownloadService extends Service {

	/**
	 * Every notify call uses this id, so each call replaces the same notification rather than
	 * adding a new one. AboutTest looks the notification up by this value.
	 */
	private static final int NOTIFY_ID = 0x0501;

	private NotificationManager manager;
	private Notification notification;
	private RemoteViews views;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only: only startService with a "download_url"
		// extra drives it.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent.getStringExtra("download_url");
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.notification);
		views.setImageViewResource(R.id.notificationImage, cn.mivorio.house.admin.R.drawable.ic_launcher);
		views.setTextViewText(R.id.notificationTitle, getString(R.string.is_downing));
		views.setTextViewText(R.id.notificationPercent, "0%");
		// The bar's maximum is 100, so the percent values computed in inProgress fill it directly.
		views.setProgressBar(R.id.notificationProgress, 100, 0, false);
		// The notification keeps this same RemoteViews object. Later setTextViewText and
		// setProgressBar calls change it, and each later notify reposts it. setOngoing stops the
		// user from swiping it away mid-download.
		notification = new Notification.Builder(this).setSmallIcon(cn.mivorio.house.admin.R.drawable.ic_launcher)
				.setContent(views).setOngoing(true).build();
		manager.notify(NOTIFY_ID, notification);

		// The file is saved under the app's external files directory in "xitong" as
		// "yugong_admin.apk". A later download writes to the same name.
		OkHttpUtils.get().url(url).build().execute(new FileCallBack(getExternalFilesDir("xitong").getPath(), "yugong_admin.apk") {
			@Override
			public void inProgress(float progress, long total, int id) {
				// progress is a fraction from 0 to 1, and the cast truncates. For example, 0.427
				// gives 42% and 0.999 gives 99%, so 100% shows only when progress reaches 1.0.
				int percent = (int) (progress * 100);
				views.setTextViewText(R.id.notificationPercent, percent + "%");
				views.setProgressBar(R.id.notificationProgress, 100, percent, false);
				manager.notify(NOTIFY_ID, notification);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				views.setTextViewText(R.id.notificationTitle, getString(R.string.down_fail));
				// Clearing the ongoing flag lets the user dismiss the finished or failed
				// notification. The repost on the next line applies the change.
				notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
				manager.notify(NOTIFY_ID, notification);
				stopSelf();
			}

			@Override
			public void onResponse(File response, int id) {
				views.setTextViewText(R.id.notificationTitle, getString(R.string.down_sucess));
				notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
				manager.notify(NOTIFY_ID, notification);
				// 打开安装界面
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.parse("file://" + response.getAbsolutePath()), "application/vnd.android.package-archive");
				// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK,
				// because there is no task to start it in.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				stopSelf();
			}
		});
		// START_NOT_STICKY means the system does not restart a killed service, so an interrupted
		// download is not resumed.
		return START_NOT_STICKY;
	}
}
