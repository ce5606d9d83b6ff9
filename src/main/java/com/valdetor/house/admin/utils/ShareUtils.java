/*
 * Shares a web link to QQ, Qzone or WeChat. The QQ paths fill a Bundle with the link, title,
 * summary and image under Tencent's keys, and then hand it to a Tencent instance created on each
 * call from QQ_APP_ID. The WeChat path wraps the link in a WXWebpageObject inside a WXMediaMessage
 * and sends a request through the IWXAPI the caller supplies, which must already be set up. None
 * of the methods reports success back to the caller.
 */
package com.valdetor.house.admin.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 分享工具类：QQ好友、QQ空间、微信好友/朋友圈，分享的都是网页链接
 */
public class ShareUtils {

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public static void shareToQQ(Activity activity, String webUrl, String title, String description, String thumbUrl) {
        Bundle params = new Bundle();
        params.putString(Tencent.KEY_TARGET_URL, webUrl);
        params.putString(Tencent.KEY_TITLE, title);
        params.putString(Tencent.KEY_SUMMARY, description);
        // QQ takes a single thumbnail URL as a String under KEY_IMAGE_URL.
        params.putString(Tencent.KEY_IMAGE_URL, thumbUrl);
        Tencent.createInstance(QQ_APP_ID, activity).shareToQQ(activity, params);
    }

    public static void shareToQzone(Activity activity, String webUrl, String title, String description, ArrayList<String> thumbs) {
        Bundle params = new Bundle();
        params.putString(Tencent.KEY_TARGET_URL, webUrl);
        params.putString(Tencent.KEY_TITLE, title);
        params.putString(Tencent.KEY_SUMMARY, description);
        // Qzone takes a list of image URLs under the same KEY_IMAGE_URL key, so this method cannot
        // be swapped for shareToQQ without changing the argument.
        params.putStringArrayList(Tencent.KEY_IMAGE_URL, thumbs);
        Tencent.createInstance(QQ_APP_ID, activity).shareToQzone(activity, params);
    }

    /**
     * @param timeline true 分享到朋友圈，false 分享给微信好友
     */
    public static void shareToWX(IWXAPI wxApi, String webUrl, String title, String description, Bitmap thumb, boolean timeline) {
        WXWebpageObject webpage = new WXWebpageObject(webUrl);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // setThumbImage turns the Bitmap into the message's thumbnail bytes. WeChat limits the
        // thumbnail size, so a caller should pass a small image.
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix makes each request's transaction string different, so a response
        // can be matched to the request that caused it.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // timeline selects the Moments scene, and false selects a chat with one friend.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }
}
