/*
 * Wraps a PullToRefreshListView inside a cell_list_view layout. Pulling down resets the page
 * counter and pulling up advances it, and both end in the subclass's updateData, while taps are
 * passed on as data positions. A "no more" footer is added once and only shown or hidden. The
 * caller's chosen mode is kept apart from the finished flag, and applyMode combines the two each
 * time either changes. After each load, the caller is expected to call setRefreshComplete and then
 * setFinishShow, setFinishDismiss, setEmptyShow or setEmptyDismiss as the result requires.
 */
package com.valdetor.house.admin.factory;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 下拉刷新、上拉加载列表帮助类，列表在 cell_list_view 布局中（view 为该布局的根，或 include 该布局的 id）。
 * 下拉：页码置 1 后 updateData(1)；上拉：页码加 1 后 updateData(页码)。
 * setFinishShow 显示"没有更多"并关闭上拉，setFinishDismiss 恢复。
 */
public abstract class PullListViewHelper {

	private Context context;
	private PullToRefreshListView pullList;
	private ListView listView;
	private View emptyLayout;
	private ImageView emptyIcon;
	private TextView emptyText;
	private View finishText;
	/**
	 * This is the mode the caller asked for. It is never overwritten by the finished state, so
	 * setFinishDismiss can bring it back.
	 */
	private PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.BOTH;
	private boolean finished;
	/**
	 * This counter starts at 1 and is changed only by the two pull callbacks and by setPage.
	 */
	private int page = 1;
	private OnLongItemClick onLongItemClick;

	public interface OnLongItemClick {
		void onLongClick(int position);
	}

	public PullListViewHelper(Context context, View view) {
		this.context = context;
		pullList = view.findViewById(R.id.cell_list_view_list);
		emptyLayout = view.findViewById(R.id.cell_list_view_ll);
		emptyIcon = view.findViewById(R.id.cell_list_view_icon);
		emptyText = view.findViewById(R.id.cell_list_view_empty);
		listView = pullList.getRefreshableView();
		// The footer is inflated with listView as its parent for layout params, but it is not
		// attached to it. addFooterView attaches it, and it stays attached for the helper's
		// lifetime.
		View finishView = LayoutInflater.from(context).inflate(R.layout.cell_finish_end, listView, false);
		finishText = finishView.findViewById(R.id.cell_finish_end_text);
		finishText.setVisibility(View.GONE);
		// The footer is added as not selectable, so tapping the "no more" row never reaches
		// OnItemClick.
		listView.addFooterView(finishView, null, false);
		applyMode();
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always reloads from page 1. It does not clear finished, so after a
				// refresh the caller must call setFinishDismiss if more pages exist.
				page = 1;
				updateData(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The counter is raised before the load. If page 2 fails, the counter still reads
				// 2 unless the caller puts it back with setPage.
				page++;
				updateData(page);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Header rows are subtracted so the position indexes the adapter's data. For
				// example, with one header, a tap on list row 3 is reported as 2.
				OnItemClick(position - listView.getHeaderViewsCount());
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Returning false when no listener is set leaves the long press unconsumed, so
				// normal click and context handling still run.
				if (onLongItemClick == null) {
					return false;
				}
				onLongItemClick.onLongClick(position - listView.getHeaderViewsCount());
				return true;
			}
		});
	}

	/** 加载第 page 页，page 为 1 时是刷新 */
	public abstract void updateData(int page);

	/** position 为数据列表中的位置 */
	public abstract void OnItemClick(int position);

	private void applyMode() {
		// When finished, only the pull-up side is switched off: BOTH becomes PULL_FROM_START and
		// PULL_FROM_END becomes DISABLED. PULL_FROM_START, DISABLED and any other mode pass
		// through unchanged.
		PullToRefreshBase.Mode m = mode;
		if (finished) {
			if (mode == PullToRefreshBase.Mode.BOTH) {
				m = PullToRefreshBase.Mode.PULL_FROM_START;
			} else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
				m = PullToRefreshBase.Mode.DISABLED;
			}
		}
		pullList.setMode(m);
	}

	public void setMode(PullToRefreshBase.Mode mode) {
		this.mode = mode;
		applyMode();
	}

	/**
	 * @param colorRes 分割线颜色
	 * @param height 分割线高度(px)
	 * @param bgColorRes 列表背景色
	 */
	public void setDivider(int colorRes, int height, int bgColorRes) {
		// colorRes and bgColorRes are color resource ids and are resolved here. height is applied
		// as raw pixels, with no dp conversion.
		listView.setDivider(new ColorDrawable(context.getResources().getColor(colorRes)));
		listView.setDividerHeight(height);
		pullList.setBackgroundColor(context.getResources().getColor(bgColorRes));
	}

	public void setFooterDividersEnabled(boolean enabled) {
		listView.setFooterDividersEnabled(enabled);
	}

	public void setEmptyText(String text) {
		emptyText.setText(text);
	}

	public void setImageIcon(int resId) {
		emptyIcon.setImageResource(resId);
	}

	public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}

	/**
	 * This sets the number the next pull-up increments from. For example, setPage(3) makes the
	 * next pull-up request page 4, while a pull-down still resets to 1.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	public void setRefreshComplete() {
		// This ends the refreshing state begun by either pull. Until it is called, the library
		// keeps showing its refresh indicator.
		pullList.onRefreshComplete();
	}

	public void setEmptyShow() {
		emptyLayout.setVisibility(View.VISIBLE);
	}

	public void setEmptyDismiss() {
		emptyLayout.setVisibility(View.GONE);
	}

	public void setFinishShow() {
		// The flag is set before applyMode so the pull-up side is turned off at the same time the
		// footer text appears.
		finished = true;
		finishText.setVisibility(View.VISIBLE);
		applyMode();
	}

	public void setFinishDismiss() {
		finished = false;
		finishText.setVisibility(View.GONE);
		applyMode();
	}

	public void setOnLongItemClick(OnLongItemClick onLongItemClick) {
		this.onLongItemClick = onLongItemClick;
	}
}
