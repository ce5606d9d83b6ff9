/*
 * A loading dialog in the my_dialog style whose image spins. onCreate binds the image once from
 * dialog_view. onStart runs on every show and starts the animation again.
 */
package com.galvonex.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galvonex.mylibrary.R;

/** 加载中 透明款式 图片一直旋转 */
public class MyProgreeDialog extends Dialog {

	private ImageView dialog_image;

	public MyProgreeDialog(Context context) {
		super(context, R.style.my_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only taps outside are ignored; the back key can still cancel the dialog.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_view);
		dialog_image = findViewById(R.id.dialog_image);
	}

	/** 每次显示都重新开始旋转 */
	@Override
	protected void onStart() {
		super.onStart();
		dialog_image.startAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.loading_animation));
	}
}
