/*
 * Final step of the password reset flow. onCreate reads the phone number and SMS code that
 * PhoneVerifyActivity put in the intent under "phone_mobile" and "validate_code". submit checks
 * the new password and its repetition, then posts the phone number, new password and code to the
 * forget-password endpoint. On success it opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.galvonex.views.ToastView;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordResetActivity extends BaseActivity {

    /**
     * title
     */
    private TextView cell_title_name, cell_title_sure;
    private ImageView cell_title_back, cell_title_commit;

    private EditText reset_password_new, reset_password_repeat;
    private TextView reset_password_button;

    /**
     * These fields are filled once in onCreate and read later when submit builds the request.
     */
    private Intent intent;
    private String mobile;
    private String validateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);

        intent = getIntent();
        // getStringExtra returns null when the extra is absent, and that null would then be put
        // into the request map unchanged.
        mobile = intent.getStringExtra("phone_mobile");
        validateCode = intent.getStringExtra("validate_code");

        initTitle();
        initView();
    }
    private void initTitle() {
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_sure = findViewById(R.id.cell_title_sure);
        cell_title_back = findViewById(R.id.cell_title_back);
        /*title*/
        cell_title_name.setText("重设密码");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordResetActivity.this.finish();
                overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
            }
        });
    }
    private void initView() {
        reset_password_new = findViewById(R.id.reset_password_new);
        reset_password_repeat = findViewById(R.id.reset_password_repeat);
        reset_password_button = findViewById(R.id.reset_password_button);
        reset_password_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }
    /**
     * No current password is asked for here. The phone number and SMS code from the previous
     * screen take its place in the request.
     */
    private void submit(){
        String newPsd = reset_password_new.getText().toString().trim();
        String rePsd = reset_password_repeat.getText().toString().trim();
        if ("".equals(newPsd)) {
            ToastView.setToasd(this, "请输入新密码");
        } else if (newPsd.length() < 6) {
            ToastView.setToasd(this, "请输入正确的密码格式。密码不少于6位。");
        } else if ("".equals(rePsd)) {
            ToastView.setToasd(this, "请重新输入新密码");
        } else if (!newPsd.equals(rePsd)) {
            ToastView.setToasd(this, "两次输入的密码不相符，请重新输入");
            reset_password_new.setText("");
            reset_password_repeat.setText("");
        } else {
            String url = MyUrl.forget_password_url;
            Map<String, String> map = new HashMap<>();
            map.put("mobile", mobile);
            map.put("password", newPsd);
            // The code typed on the previous screen is sent as is. Nothing in this flow checks it
            // before this request.
            map.put("smsCode", validateCode);
            new MyHttpConn(this).postData(url, map, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {
                    ToastView.setToasd(PasswordResetActivity.this, "设定成功");
                    Intent intent = new Intent();
                    intent.setClass(PasswordResetActivity.this, LoginActivity.class);
                    // If LoginActivity is already in the task, CLEAR_TOP finishes every activity
                    // above it, including this one and the phone verification screen. If it is
                    // not, a new instance starts on top and this activity is not finished here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                // Failures are ignored, so the fields keep their values and the button stays
                // active for another try.
                @Override
                public void error(String error, int errorcode) {
                }
            });
        }
    }
}
