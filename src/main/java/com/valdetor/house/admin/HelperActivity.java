/*
 * Shows a help page in a WebView and opens a customer-chat screen that carries the current user's
 * profile. onCreate creates the progress dialog before initView shows it. The dialog stays up
 * until the WebView client reports a finished page. getUserInfo fills info in the background. If
 * no profile has arrived when the bottom bar is tapped, the click handler fills info with
 * placeholder values, and startMQ then reads info to build the chat client details.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.galvonex.views.MyProgreeDialog;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.valdetor.house.admin.bean.UserInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HelperActivity extends BaseActivity {
    private ImageView cell_title_back;
    private TextView cell_title_name;

    private WebView helper_web;
    private TextView helper_bottom;
    private UserInfo info;
    private MyProgreeDialog myDialog;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        // Created first because initView shows it, and onPageFinished and onDestroy dismiss it.
        myDialog = new MyProgreeDialog(this);
        gson = new Gson();
        initTitle();
        initView();
        // The request is asynchronous, so info stays null until success runs; the bottom-bar
        // handler covers that gap with a placeholder.
        getUserInfo();
    }

    private void initTitle() {
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_name = findViewById(R.id.cell_title_name);

        // 初始化数据
        cell_title_name.setText("技术支持");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperActivity.this.finish();
                HelperActivity.this.overridePendingTransition(
                        com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        helper_web = findViewById(R.id.helper_web);
        helper_bottom = findViewById(R.id.helper_bottom);

        initWeb();
        helper_web.loadUrl(MyUrl.readme_url);
        myDialog.show();
        helper_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every followed link in this same WebView instead of handing it to another
                // app; returning true tells the WebView the load is already handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can run again for each page the user follows, so isShowing keeps
                // the dismiss to the one shown dialog.
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }
        });
        helper_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs when the profile request has not yet succeeded or has failed; the
                // placeholder is kept in info, so later taps reuse it unless a late success
                // replaces it.
                if (info == null) {
                    info = new UserInfo();
                    info.setRealname("示例房东");
                    info.setGrender("1");
                    info.setMobile(MyStaticData.mobile);
                }
                startMQ();
            }
        });
    }

    private void initWeb() {
        // 得到设置属性
        WebSettings webSettings = helper_web.getSettings();
        // 设置web视图支持js调用
        webSettings.setJavaScriptEnabled(true);
        // 将图片调整到合适的大小
        webSettings.setUseWideViewPort(false);
        // 此方法可以让webview支持被缩小
        webSettings.setLoadWithOverviewMode(true);
        // 支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        // 不显示webview缩放按钮
        webSettings.setDisplayZoomControls(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the dialog from outliving the activity's window if it is closed
        // before the page finishes.
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    private void getUserInfo() {
        String url = MyUrl.user_info_url;
        Map<String, String> params = new HashMap<>();
        new MyHttpConn(this, false).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // Replaces info, including any placeholder the click handler already set.
                info = gson.fromJson(data.toString(), UserInfo.class);
            }

            @Override
            public void error(String msg, int code) {

            }
        });
    }

    private void startMQ() {
        HashMap<String, String> clientInfo = new HashMap<String, String>();
        // info is non-null here because the only caller, the bottom-bar click, fills it first.
        clientInfo.put("name", info.getRealname());
        clientInfo.put("avatar",
                "https://s3.cn-north-1.amazonaws.com.cn/pics.meiqia.bucket/1dee88eabfbd7bd4");
        // The gender code is looked up in sexMap; a code with no entry puts null under "gender".
        clientInfo.put("gender", MyStaticData.sexMap.get(info.getGrender()));
        clientInfo.put("tel", info.getMobile());
        // The identity field reads "landlord" when flag_mark is "1" and "staff" for any other
        // value.
        clientInfo.put("身份", "1".equals(MyStaticData.flag_mark) ? "房东" : "员工");
        Intent intent = new MQIntentBuilder(this).setClientInfo(clientInfo).build();
        startActivity(intent);
    }


}
