/*
 * Shows a date picker and a time picker in a dialog that is as wide as the screen minus 60 pixels,
 * and hands the chosen values to the subclass. setDate stores the starting date, and onCreate
 * passes it to the date picker, so setDate must be called before the dialog is first shown. The
 * sure button reports year, month, day, hour and minute through onClickSure and then closes the
 * dialog; the cancel button closes it without reporting.
 */
package com.valdetor.house.admin.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.mivorio.house.admin.R;

import java.util.Calendar;

/**
 * 款式： 时间选择器
 */
public abstract class DatePickerDialog extends AlertDialog {
	private Context context;
	private DisplayMetrics metrics;
	private Resources resourse;

	private int year;
	private int monthOfYear;
	private int dayOfMonth;

	private DatePicker dialog_date_picker_content;//年-月-日选择器
	private TimePicker dialog_date_picker_time;//时-分选择器
	private TextView dialog_date_picker_cancel_button;//取消按钮
	private TextView dialog_date_picker_sure_button;//确定按钮

	public DatePickerDialog(Context context) {
		super(context, AlertDialog.THEME_HOLO_LIGHT);
		init(context);
	}

	public DatePickerDialog(Context context, int theme) {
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
		setContentView(R.layout.dialog_date_picker);
		// Runs after setContentView and sizes the window. On a 1080-pixel-wide screen the width
		// becomes 1020 pixels, and the height wraps the content.
		setSizeMode();
		initView(); // 控件获取及处理
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		dialog_date_picker_content = findViewById(R.id.dialog_date_picker_content);// 选择器
		
		dialog_date_picker_time = findViewById(
				R.id.dialog_date_picker_time);// 选择器
		dialog_date_picker_cancel_button = findViewById(R.id.dialog_date_picker_cancel_button);// 取消
		dialog_date_picker_sure_button = findViewById(R.id.dialog_date_picker_sure_button);//  确定
		dialog_date_picker_cancel_button.setOnClickListener(onClickListener);
		dialog_date_picker_sure_button.setOnClickListener(onClickListener);
		// Uses the values stored by setDate when the dialog is created; later setDate calls do not
		// move a picker that is already built. No change listener is attached, so the picker
		// values are read only when sure is pressed.
		dialog_date_picker_content.init(year, monthOfYear, dayOfMonth, null);
	}

	/** * 设置宽 与高度 */
	private void setSizeMode() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = metrics.widthPixels - 60;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
	}

	/**
	 * 设置显示的起始时间
	 */
	public void setDate(int year, int monthOfYear, int dayOfMonth) {
		this.year = year;
		this.monthOfYear = monthOfYear;
		this.dayOfMonth = dayOfMonth;
	}

	// 初始化日期
	private void initDateTime() {
		Calendar calendar = Calendar.getInstance();
		
	}

	/**
	 * 点击事件 监听
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_date_picker_sure_button:// 确定
				// DatePicker months are zero-based, so January reaches onClickSure as 0. The
				// subclass callback runs before dismiss.
				onClickSure(dialog_date_picker_content.getYear(), dialog_date_picker_content.getMonth(), 
						dialog_date_picker_content.getDayOfMonth(), dialog_date_picker_time.getCurrentHour(), 
						dialog_date_picker_time.getCurrentMinute());
				dismiss();
				break;
			case R.id.dialog_date_picker_cancel_button:// 取消
				dismiss();
				break;
			default:
				break;
			}
		}
	};
	public abstract void onClickSure(int year, int moth, int day, int hour, int minute);
}
