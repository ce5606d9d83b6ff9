/*
 * Drives the landlord app from its start screen through the about, update, share, help and chat
 * features, using the backend's mutable db to set up each case. The mine helper opens one entry of
 * the mine tab's grid by its IconInfo id: 6 opens the about screen, 7 the help screen and 8 the
 * tenant-app screen. Update cases set the version record before the check runs. The download case
 * then runs DownloadService by hand and reads the finished notification and the installer intent
 * it leaves. Share cases inspect the bundles recorded by Tencent and the WeChat SDK's log lines.
 */
package com.valdetor.house.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.mivorio.house.admin.R;
import cn.mivorio.house.admin.wxapi.WXEntryActivity;

import com.galvonex.views.MyProgreeDialog;
import com.google.gson.JsonObject;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.tencent.tauth.Tencent;
import com.valdetor.house.admin.bean.IconInfo;
import com.valdetor.house.admin.service.DownloadService;
import com.valdetor.house.admin.utils.MyUrl;
import com.valdetor.house.admin.views.MyPromptDialog;
import com.valdetor.house.admin.views.MySingleUnclickDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/** About, update, sharing, help and chat, each from the mine tab of the app's start. */
public class AboutTest extends AppTest {

    /** Starts over the landlord's session and opens the mine tab's grid entry with this id. */
    private static Activity mine(String id) {
        savedSession("landlord-session", "1");
        MainActivity main = (MainActivity) launch();
        // The click goes through MainActivity's own handler for the layout3 tab. Idling the main
        // looper lets the tab's grid build before it is searched.
        main.LayoutOnclickMethod(main.findViewById(R.id.layout3));
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.findViewById(R.id.mainc_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every grid item whose id matches is clicked, with a null view and its position used
            // as the row id. If no item matches, nothing is clicked and next() has nothing new to
            // return.
            if (id.equals(((IconInfo) grid.getAdapter().getItem(i)).id)) grid.performItemClick(null, i, i);
        }
        return next();
    }

    private static void version(String version, String force, String url) {
        // This changes the version record in place, so only checks made after this call see the
        // new values. content is HTML, and the dialog tests expect only its text.
        JsonObject v = backend.db.getAsJsonObject("version");
        v.addProperty("version", version);
        v.addProperty("forceUpgrade", force);
        v.addProperty("content", "<p>修复了一些问题</p>");
        v.addProperty("url", url);
    }

    private static Dialog dialogShowing() {
        // The newest dialog is returned only once it is showing, so a dialog that was created but
        // not yet shown is not returned early.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aboutShowsVersionAndFindsItIsLatest() {
        Activity about = mine("6");
        assertTrue(about instanceof AboutActivity);
        // The about screen's title line has four spaces between the app name and "v1.0".
        assertTrue(texts(about.getWindow().getDecorView()).contains("安居管家    v1.0"));
        settle();
        about.findViewById(R.id.about_version_button).performClick();
        // With the version record untouched, the check reports through a toast that the app is
        // already up to date.
        waitFor(() -> "已经是最新版本".equals(toast()));
    }

    @Test
    public void newerVersionFromAboutShowsUpdateDialog() {
        Activity about = mine("6");
        settle();
        version("1.1", "0", "http://127.0.0.1/anything.apk");
        about.findViewById(R.id.about_version_button).performClick();
        Dialog dialog = dialogShowing();
        assertTrue(dialog instanceof MyPromptDialog);
        // A "0" forceUpgrade gives the dismissable prompt dialog: title, HTML-stripped content,
        // one or more line breaks, then cancel and update-now buttons.
        assertTrue(texts(dialog.getWindow().getDecorView()).matches("发现新版本\n修复了一些问题\n+取消\n立即更新\n"));
    }

    @Test
    public void forcedUpgradeDialogCannotBeDismissed() {
        // The version is set before launch so the check made at start-up already sees the forced
        // "1".
        version("1.1", "1", "http://127.0.0.1/anything.apk");
        savedSession("landlord-session", "1");
        Activity main = launch();
        Dialog dialog = dialogShowing();
        assertTrue(dialog instanceof MySingleUnclickDialog);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("发布新版本，强制更新"));
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // Pressing back on the forced dialog does not just close it; it finishes the main
        // activity, so the app cannot be used without updating.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateDownloadsTheFileAndOpensTheInstaller() throws Exception {
        String url = "http://127.0.0.1:" + backend.port() + "/files/admin-1.1.apk";
        version("1.1", "0", url);
        JsonObject files = new JsonObject();
        files.addProperty("admin-1.1.apk", "new version");
        // The backend's "files" entry serves "admin-1.1.apk" with the body "new version", which
        // the installer intent's file must then contain.
        backend.db.add("files", files);
        savedSession("landlord-session", "1");
        launch();
        dialogShowing().findViewById(R.id.dialog_prompt_sure_button).performClick();
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(url, intent.getStringExtra("download_url"));
        // The service is built and started here from the recorded intent, with startId 1.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // When the download is done, the notification shows the success title and the last
        // percent, 100%, as its two text views.
        waitFor(() -> texts(shadowOf(nm).getNotification(0x0501).contentView.apply(app(), null)).equals("下载完成，点击安装\n100%\n"));
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the installer is pointed at holds exactly the bytes the backend served.
        assertEquals("new version", Files.readString(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void urlThatIsNotHttpIsRefused() {
        version("1.1", "0", "ftp://127.0.0.1/admin.apk");
        savedSession("landlord-session", "1");
        launch();
        dialogShowing().findViewById(R.id.dialog_prompt_sure_button).performClick();
        assertEquals("参数有误，等待调试", toast());
        // A non-http URL is refused with a toast, and DownloadService is never started.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    private static View shareTarget(Activity screen, int shareButton, int target) {
        screen.findViewById(shareButton).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View view = popup.getContentView().findViewById(target);
        view.performClick();
        // Every share target closes the popup once it is tapped.
        assertFalse(popup.isShowing());
        return view;
    }

    @Test
    public void shareTheAppToFourTargets() {
        // Both recorders are cleared first, so indexes 0 and 1 and the log count refer to this
        // test's shares only.
        Tencent.SHARED.clear();
        ShadowLog.clear();
        Activity about = mine("6");
        shareTarget(about, R.id.about_share, R.id.share_qq);
        shareTarget(about, R.id.about_share, R.id.share_qzone);
        assertEquals(2, Tencent.SHARED.size());
        Bundle qq = Tencent.SHARED.get(0), qzone = Tencent.SHARED.get(1);
        assertEquals(Tencent.TARGET_QQ, qq.getString(Tencent.KEY_TARGET));
        assertEquals("http://content.anju.example/anjuguanjia-download.html", qq.getString(Tencent.KEY_TARGET_URL));
        assertEquals("为您推荐《安居管家》", qq.getString(Tencent.KEY_TITLE));
        assertEquals(Tencent.TARGET_QZONE, qzone.getString(Tencent.KEY_TARGET));
        assertEquals("为您推荐《安居管家》", qzone.getString(Tencent.KEY_TITLE));
        shareTarget(about, R.id.about_share, R.id.share_weixin);
        shareTarget(about, R.id.about_share, R.id.share_wx_friend);
        // No real WeChat is present, so each of the two WeChat targets leaves one signature-check
        // failure line under the SDK's tag, and exactly two are expected.
        assertEquals(2, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(l -> l.msg.equals("sendReq failed for wechat app signature check failed")).count());
    }

    @Test
    public void shareTheTenantApp() {
        Tencent.SHARED.clear();
        Activity tenant = mine("8");
        assertTrue(tenant instanceof AboutTenantActivity);
        shareTarget(tenant, R.id.about_tenant_share, R.id.share_qq);
        // The tenant screen shares its own title and its own download page, not the landlord
        // app's.
        assertEquals("房客专用APP--寓租客", Tencent.SHARED.get(0).getString(Tencent.KEY_TITLE));
        assertEquals("http://content.anju.example/yuzuke-download.html", Tencent.SHARED.get(0).getString(Tencent.KEY_TARGET_URL));
    }

    @Test
    public void wxEntryHandsItsIntentToTheSdkAndCloses() {
        Activity entry = start(new Intent(app(), WXEntryActivity.class));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void helpPageAndChatWithTheProfile() {
        Activity helper = mine("7");
        assertTrue(helper instanceof HelperActivity);
        WebView web = helper.findViewById(R.id.helper_web);
        assertEquals(MyUrl.readme_url, shadowOf(web).getLastLoadedUrl());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof MyProgreeDialog && progress.isShowing());
        // The page-finished callback is called by hand, and the progress dialog must close when it
        // runs.
        shadowOf(web).getWebViewClient().onPageFinished(web, MyUrl.readme_url);
        assertFalse(progress.isShowing());
        settle();
        helper.findViewById(R.id.helper_bottom).performClick();
        Activity chat = next();
        assertTrue(chat instanceof MQConversationActivity);
        String info = texts(chat.getWindow().getDecorView());
        // With the profile loaded, the chat screen shows the landlord's name, gender, phone and
        // role, each as its own line.
        for (String line : new String[] {"name: 张房东", "gender: 男", "tel: 13800000001", "身份: 房东"}) {
            assertTrue(info, info.contains(line + "\n"));
        }
    }

    @Test
    public void chatBeforeTheProfileCameSendsThePlaceholderUser() {
        // The mobile is put into the valdetor_user_info preferences first, so the tel line can be
        // checked when the profile has not arrived.
        app().getSharedPreferences("valdetor_user_info", 0).edit().putString("mobile", "13800000001").commit();
        Activity chat;
        // The screens are opened while this thread holds backend's monitor. The chat then shows
        // the placeholder name 示例房东 instead of 张房东, while the mobile comes from the preference set
        // above.
        synchronized (backend) {
            Activity helper = mine("7");
            helper.findViewById(R.id.helper_bottom).performClick();
            chat = next();
        }
        String info = texts(chat.getWindow().getDecorView());
        for (String line : new String[] {"name: 示例房东", "gender: 男", "tel: 13800000001", "身份: 房东"}) {
            assertTrue(info, info.contains(line + "\n"));
        }
    }
}
