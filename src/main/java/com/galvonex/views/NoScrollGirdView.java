/*
 * Lets a GridView inside a scrolling parent take the full height of all its cells.
 */
package com.galvonex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 放在ScrollView里时显示全部格子，自身不滚动 */
public class NoScrollGirdView extends GridView {

	public NoScrollGirdView(Context context) {
		super(context);
	}

	public NoScrollGirdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the 30 size bits a MeasureSpec keeps beside its mode, and
		// AT_MOST lets the grid size itself to all of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
