/*
 * Shows a start-up dialog with two shortcuts that each open an add screen, plus a button that
 * simply closes it. Creating the dialog clears the first-launch flag both in the
 * "valdetor_user_info" preferences and in MyStaticData. The flag is therefore cleared as soon as
 * the dialog is created, whichever button is pressed later, or none. Shortcut clicks go through
 * startIntent, which launches the screen with a slide transition from the hosting activity before
 * the dialog dismisses.
 */
package com.valdetor.house.admin.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.HouseManagerAddActivity;
import com.valdetor.house.admin.OperateAddActivity;
import com.valdetor.house.admin.utils.MyStaticData;

/**
 * 开始开启之后的操作
 *
 */
public class StartInfoDialog extends AlertDialog {
    private Context context;
    private DisplayMetrics metrics;
    private int temp = 0;
    private Resources resourse;
    private View dialog_start_info_add1;
    private View dialog_start_info_add2;
    private TextView dialog_start_info_next;

    public StartInfoDialog(Context context) {
        super(context, R.style.mydialog);
        init(context);
    }

    protected StartInfoDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        resourse = context.getResources();
        metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSizeMode();
        setContentView(R.layout.dialog_start_info);
        initView();
        // This runs as part of creation after the views are bound, so the flag is cleared even if
        // the user backs out without pressing anything.
        sharePercent();
    }

    private void initView() {
        dialog_start_info_add1 = findViewById(R.id.dialog_start_info_add1);
        dialog_start_info_add2 = findViewById(R.id.dialog_start_info_add2);
        dialog_start_info_next = findViewById(R.id.dialog_start_info_next);
        dialog_start_info_add1.setOnClickListener(onclick);
        dialog_start_info_add2.setOnClickListener(onclick);
        dialog_start_info_next.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_start_info_add1:
                    // 添加看房人
                    startIntent(HouseManagerAddActivity.class);
                    dismiss();
                    break;
                case R.id.dialog_start_info_add2:
                    // 添加管家
                    startIntent(OperateAddActivity.class);
                    dismiss();
                    break;
                case R.id.dialog_start_info_next:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 设置对话框的大小
     */
    private void setSizeMode() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Integer division rounds down: a 1080-pixel-wide screen gives 1080 * 10 / 11 = 981
        // pixels, and the height wraps the content.
        params.width = metrics.widthPixels * 10 / 11;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    /**
     * 对话框显示之后就清除首次启动标记
     */
    private void sharePercent() {
        SharedPreferences sharepreferences = context.getSharedPreferences("valdetor_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharepreferences.edit();
        editor.putBoolean("isFrist", false);
        // commit writes synchronously, so the stored flag is already false when it returns; the
        // static field is also set so in-memory readers agree with storage.
        editor.commit();
        MyStaticData.isFrist = false;
    }

    /**
     * 跳转页面
     */
    public void startIntent(final Class<?> classs) {
        // The context must be an Activity, since the cast below sets the slide-in and slide-out
        // animations, and those must follow startActivity directly to apply to this transition.
        Intent intent = new Intent();
        intent.setClass(context, classs);
        context.startActivity(intent);
        ((Activity) context)
                .overridePendingTransition(
                        com.galvonex.mylibrary.R.anim.push_right_in,
                        com.galvonex.mylibrary.R.anim.push_right_out);
    }
}
