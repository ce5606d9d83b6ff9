/*
 * getCode checks the phone number, sends it, and on success starts the countdown task on the main
 * handler, which disables the code button for 60 seconds. submit checks every field in order, then
 * validates the SMS code on the server. Only on success does it call regist, which sends the full
 * form. A successful registration stores the token in MyStaticData and in preferences, then opens
 * MainActivity. onDestroy removes the countdown callback.
 */
package com.valdetor.house.admin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.galvonex.views.ToastView;
import com.valdetor.house.admin.utils.DataUtil;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册：获取短信验证码，验证后注册并登录，进入主界面显示新手提示
 */
public class RegistActivity extends BaseActivity {

    /**
     * title
     */
    private TextView cell_title_name;
    private ImageView cell_title_back;

    private EditText regist_phone, regist_code, regist_name, regist_password, regist_password_more;
    private TextView regist_code_button, regist_agreement, regist_button;
    private CheckBox regist_check;

    /**
     * Created on the main thread, so task runs there and may touch views.
     */
    private Handler handler = new Handler();

    /**
     * One listener for three buttons; the code button is detached and reattached to block repeat
     * requests.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.regist_code_button:
                    getCode();
                    break;
                case R.id.regist_agreement:
                    // 用户协议
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyUrl.tos_url)));
                    break;
                case R.id.regist_button:
                    submit();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        initTitle();
        initView();
    }

    private void initTitle() {
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_name.setText("注册");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
    }

    private void initView() {
        regist_phone = findViewById(R.id.regist_phone);
        regist_code = findViewById(R.id.regist_code);
        regist_name = findViewById(R.id.regist_name);
        regist_password = findViewById(R.id.regist_password);
        regist_password_more = findViewById(R.id.regist_password_more);
        regist_code_button = findViewById(R.id.regist_code_button);
        regist_agreement = findViewById(R.id.regist_agreement);
        regist_button = findViewById(R.id.regist_button);
        regist_check = findViewById(R.id.regist_check);
        regist_code_button.setOnClickListener(onclick);
        regist_agreement.setOnClickListener(onclick);
        regist_button.setOnClickListener(onclick);
    }

    private void getCode() {
        // Only the length is checked: any 11 characters pass.
        String mobile = regist_phone.getText().toString().trim();
        if ("".equals(mobile)) {
            ToastView.setToasd(this, "请输入手机号码");
        } else if (mobile.length() != 11) {
            ToastView.setToasd(this, "请输入正确的手机号码。");
        } else {
            // Detached before the request so extra taps can't send a second SMS; error() puts it
            // back.
            regist_code_button.setOnClickListener(null);
            Map<String, String> map = new HashMap<>();
            // The number is passed through DataUtil.toDenseString before sending.
            map.put("mobile", DataUtil.toDenseString(mobile));
            new MyHttpConn(this).postData(MyUrl.sms_send_url, map, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {
                    // Posted at once, so the first tick shows "60s" right after the send succeeds.
                    handler.post(task);
                    ToastView.setToasd(RegistActivity.this, "发送成功");
                }

                @Override
                public void error(String error, int errorcode) {
                    regist_code_button.setOnClickListener(onclick);
                }
            });
        }
    }

    /**
     * Counts down once per second: 60s, 59s ... 1s, then the next run restores the button and sets
     * this back to 60.
     */
    int phoneTime = 60;//定义获取短信验证码的倒计时
    Runnable task = new Runnable() {
        @Override
        public void run() {
            if (phoneTime > 0) {
                regist_code_button.setText(phoneTime + "s");
                phoneTime--;
                regist_code_button.setTextColor(getResources().getColor(R.color.main_gray_text));
                regist_code_button.setBackgroundResource(R.drawable.main_gray_bg);
                // Set to null on every tick so the button stays disabled for the whole countdown.
                regist_code_button.setOnClickListener(null);
                handler.postDelayed(task, 1000);
            } else {
                regist_code_button.setText("获取验证码");
                regist_code_button.setTextColor(getResources().getColor(com.galvonex.mylibrary.R.color.white));
                regist_code_button.setBackgroundResource(R.drawable.main_color_bg);
                regist_code_button.setOnClickListener(onclick);
                phoneTime = 60;
            }
        }
    };

    /**
     * The checks run in order, and the first that fails shows its message and stops; nothing is
     * sent until all pass.
     */
    private void submit() {
        final String mobile = regist_phone.getText().toString().trim();
        final String code = regist_code.getText().toString().trim();
        final String name = regist_name.getText().toString().trim();
        final String password = regist_password.getText().toString().trim();
        if ("".equals(mobile)) {
            ToastView.setToasd(this, "请输入手机号码");
        } else if (mobile.length() != 11) {
            ToastView.setToasd(this, "请输入正确的手机号码。");
        } else if ("".equals(code)) {
            ToastView.setToasd(this, "请输入手机验证码");
        } else if ("".equals(name)) {
            ToastView.setToasd(this, "请输入姓名");
        } else if (password.length() < 6) {
            ToastView.setToasd(this, "请输入正确的密码格式。密码不少于6位。");
        } else if (!password.equals(regist_password_more.getText().toString().trim())) {
            ToastView.setToasd(this, "两次输入的密码不一致");
        } else if (!regist_check.isChecked()) {
            ToastView.setToasd(this, "请阅读并同意用户协议");
        } else {
            // 验证短信验证码
            Map<String, String> map = new HashMap<>();
            map.put("mobile", mobile);
            map.put("smsCode", code);
            // On a validation error nothing more happens here, and regist is never called.
            new MyHttpConn(this).postData(MyUrl.sms_validate_url, map, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {
                    // The same code is sent again with the registration.
                    regist(mobile, code, name, password);
                }

                @Override
                public void error(String error, int errorcode) {
                }
            });
        }
    }

    // 注册，成功后与登录一样保存登录信息
    private void regist(final String mobile, String code, String name, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("smsCode", code);
        map.put("realname", name);
        map.put("password", password);
        new MyHttpConn(this).postData(MyUrl.regist_url, map, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                // These static fields are shared app-wide session state; they are set before the
                // activity switch so the next screen can read them.
                MyStaticData.istoLogin = true;
                MyStaticData.access_token = json.optJSONObject("data").optString("access_token");
                MyStaticData.mobile = mobile;
                MyStaticData.flag_mark = "1";
                // commit writes to disk synchronously, so the login data is saved before
                // MainActivity opens.
                SharedPreferences.Editor editor = getSharedPreferences("valdetor_user_info", Context.MODE_PRIVATE).edit();
                editor.putString("access_token", MyStaticData.access_token);
                editor.putString("mobile", mobile);
                editor.putString("flag_mark", MyStaticData.flag_mark);
                editor.commit();

                Intent intent = new Intent();
                // regist_entry = 1 marks this start as coming from registration.
                intent.putExtra("regist_entry", 1);
                // If MainActivity is already in the task, the activities above it are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent(intent, MainActivity.class);
                // Plain finish: the slide for this switch was already set by startIntent.
                finish();
            }

            @Override
            public void error(String error, int errorcode) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so it won't touch the views of a destroyed activity.
        handler.removeCallbacks(task);
    }
}
