/*
 * First step of the password reset flow. The user enters a phone number, requests an SMS code, and
 * then types that code. One shared click listener sends the code button to getCode and the confirm
 * button to submit. getCode detaches the code button's listener while the request runs. On success
 * it starts a countdown Runnable on the Handler, which reattaches the listener when it ends; on
 * error the listener is restored at once. submit hands the number and code to
 * PasswordResetActivity, and onDestroy cancels any pending countdown tick.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.galvonex.views.ToastView;
import com.valdetor.house.admin.utils.DataUtil;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhoneVerifyActivity extends BaseActivity {

    /**
     * title
     */
    private TextView cell_title_name, cell_title_sure;
    private ImageView cell_title_back, cell_title_commit;


    private EditText phone_verify_phone, phone_verify_code;
    private TextView phone_verify_code_button, phone_verify_button;


    /**
     * The Handler is created while the activity is being constructed, which happens on the main
     * thread, so it posts to the main looper. That is why the task can change views directly.
     */
    private Handler handler = new Handler();
    /**
     * A single listener instance serves both buttons and dispatches on the view id. The same
     * instance is reattached to the code button after a failed send or at the end of the
     * countdown.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.phone_verify_code_button:
                    getCode();
                    break;
                case R.id.phone_verify_button:
                    submit();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verify);

        initTitle();
        initView();
    }


    private void initTitle() {
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_sure = findViewById(R.id.cell_title_sure);
        cell_title_back = findViewById(R.id.cell_title_back);
        /*title*/
        cell_title_name.setText("验证手机");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneVerifyActivity.this.finish();
                overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        phone_verify_phone = findViewById(R.id.phone_verify_phone);
        phone_verify_code = findViewById(R.id.phone_verify_code);
        phone_verify_code_button = findViewById(R.id.phone_verify_code_button);
        phone_verify_button = findViewById(R.id.phone_verify_button);
        phone_verify_code_button.setOnClickListener(onclick);
        phone_verify_button.setOnClickListener(onclick);
    }

    private void getCode() {
        String mobile = phone_verify_phone.getText().toString().trim();
        if ("".equals(mobile)) {
            ToastView.setToasd(this, "请输入手机号码");
        } else if (mobile.length() != 11) {
            ToastView.setToasd(this, "请输入正确的手机号码。");
        } else {
            // Removing the listener blocks repeated sends while the request is in flight. It is
            // restored in error or when the countdown finishes.
            phone_verify_code_button.setOnClickListener(null);
            String url = MyUrl.sms_send_url;
            Map<String, String> map = new HashMap<>();
            // The number is passed through DataUtil.toDenseString before it is sent. submit
            // forwards the raw trimmed number instead.
            map.put("mobile", DataUtil.toDenseString(mobile));
            new MyHttpConn(this).postData(url, map, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {
                    // The first tick runs as soon as the send succeeds, which switches the button
                    // to its countdown look straight away.
                    handler.post(task);
                    ToastView.setToasd(PhoneVerifyActivity.this, "发送成功");
                }

                @Override
                public void error(String error, int errorcode) {
                    phone_verify_code_button.setOnClickListener(onclick);
                }
            });
        }
    }


    /**
     * The counter is shared between runs of task and survives between sends, which is why the
     * final branch resets it.
     */
    int phoneTime = 60;//定义获取短信验证码的倒计时
    Runnable task = new Runnable() {
        @Override
        public void run() {
            // Trace: the first run shows "60s", drops phoneTime to 59 and reschedules in 1000 ms.
            // The run that shows "1s" leaves it at 0, and the run after that takes the else
            // branch. So the button is restored roughly 60 seconds after the send succeeded.
            if (phoneTime > 0) {
                phone_verify_code_button.setText(phoneTime + "s");
                phoneTime--;
                phone_verify_code_button.setTextColor(getResources().getColor(R.color.main_gray_text));
                phone_verify_code_button.setBackgroundResource(R.drawable.main_gray_bg);
                // The button stays without a listener on every tick, so it cannot start a second
                // send during the countdown.
                phone_verify_code_button.setOnClickListener(null);
                handler.postDelayed(task, 1000);
            } else {
                phone_verify_code_button.setText("获取验证码");
                phone_verify_code_button.setTextColor(getResources().getColor(com.galvonex.mylibrary.R.color.white));
                phone_verify_code_button.setBackgroundResource(R.drawable.main_color_bg);
                phone_verify_code_button.setOnClickListener(onclick);
                // Resetting here means the next successful send counts down from 60 again.
                phoneTime = 60;
            }
        }
    };

    /**
     * Unlike getCode, this does not check the number's length and makes no request. The number and
     * code are only carried to the next screen in the intent extras.
     */
    private void submit() {
        String mobile = phone_verify_phone.getText().toString().trim();
        String code = phone_verify_code.getText().toString().trim();
        if ("".equals(mobile)) {
            ToastView.setToasd(this, "请输入手机号码");
        } else if ("".equals(code)) {
            ToastView.setToasd(this, "请输入手机验证码");
        } else {
            Intent intent = new Intent();
            intent.setClass(this, PasswordResetActivity.class);
            intent.putExtra("phone_mobile",mobile);
            intent.putExtra("validate_code",code);
            startActivity(intent);
            // Forward navigation uses the push-right animations, and the back button uses
            // push-left.
            overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This removes any tick still queued, so the task does not run after destruction or change
        // this activity's views.
        handler.removeCallbacks(task);
    }
}
