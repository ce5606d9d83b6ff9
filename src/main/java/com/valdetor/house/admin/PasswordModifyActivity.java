/*
 * Lets the user change their password by typing the current password, a new one and the new one
 * again. onCreate inflates the layout, then initTitle wires the back button and initView wires the
 * submit button to submit. submit checks the three fields locally and, only if every check passes,
 * posts the old and new passwords to the update-password endpoint. On success it shows a toast and
 * calls the inherited finishActivity; on error nothing happens.
 */
package com.valdetor.house.admin;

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

public class PasswordModifyActivity extends BaseActivity {


    /**
     * title
     */
    private TextView cell_title_name, cell_title_sure;
    private ImageView cell_title_back, cell_title_commit;

    private EditText password_modify_old, password_modify_new, password_modify_repeat;
    private TextView password_modify_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initTitle and initView, because their findViewById
        // calls search this layout and would return null otherwise, failing at the first setText
        // or setOnClickListener.
        setContentView(R.layout.activity_password_modify);

        initTitle();
        initView();
    }

    private void initTitle() {
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_sure = findViewById(R.id.cell_title_sure);
        cell_title_back = findViewById(R.id.cell_title_back);
        /*title*/
        cell_title_name.setText("修改密码");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordModifyActivity.this.finish();
                // Called right after finish so that this screen closes with the push-left
                // animations rather than the default transition.
                overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
            }
        });
    }
    private void initView() {
        password_modify_old = findViewById(R.id.password_modify_old);
        password_modify_new = findViewById(R.id.password_modify_new);
        password_modify_repeat = findViewById(R.id.password_modify_repeat);
        password_modify_button = findViewById(R.id.password_modify_button);
        password_modify_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }
    /**
     * The checks run top to bottom and stop at the first failure, which shows a single toast and
     * sends nothing. Lengths are measured after trim, so "  abc12  " becomes "abc12" (5
     * characters) and is rejected, while " abc123" passes as "abc123".
     */
    private void submit(){
        String oldPsd = password_modify_old.getText().toString().trim();
        String newPsd = password_modify_new.getText().toString().trim();
        String rePsd = password_modify_repeat.getText().toString().trim();
        if ("".equals(oldPsd)) {
            ToastView.setToasd(this, "请输入当前密码");
        } else if (oldPsd.length() < 6) {
            ToastView.setToasd(this, "请输入正确的密码格式。密码不少于6位。");
        } else if ("".equals(newPsd)) {
            ToastView.setToasd(this, "请输入新密码");
        } else if (newPsd.length() < 6) {
            ToastView.setToasd(this, "请输入正确的密码格式。新密码不少于6位。");
        } else if ("".equals(rePsd)) {
            ToastView.setToasd(this, "请再次输入新密码");
        } else if (!newPsd.equals(rePsd)) {
            ToastView.setToasd(this, "两个输入的密码不相符");
        } else {
            String url = MyUrl.update_password_url;
            Map<String, String> map = new HashMap<>();
            // Only the old and new passwords are sent, under the keys oldPassword and password.
            // The repeated entry exists only for the local match check.
            map.put("oldPassword", oldPsd);
            map.put("password", newPsd);

            new MyHttpConn(this).postData(url, map, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {
                    ToastView.setToasd(PasswordModifyActivity.this, "修改成功");
                    finishActivity();
                }

                // Nothing is done on failure, so the fields keep their contents and the user can
                // press the button again.
                @Override
                public void error(String error, int errorcode) {
                }
            });
        }
    }
}
