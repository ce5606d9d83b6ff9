/*
 * Inflates toast_view, puts the text into toast_text and shows it as a short Toast with that
 * custom view. The Toast is built on the application context rather than the caller's.
 */
package com.galvonex.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonex.mylibrary.R;

/** 自定义样式的提示 */
public class ToastView {

	public static void setToasd(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
		((TextView) view.findViewById(R.id.toast_text)).setText(text);
		// Each call builds a new Toast, so quick repeated calls queue several toasts instead of
		// replacing one.
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
