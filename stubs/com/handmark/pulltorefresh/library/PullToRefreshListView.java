package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for the pull-to-refresh library, which is not served: a refreshable ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        // A plain ListView with no id, whereas the library's version sets android.R.id.list and
        // adds loading header and footer views.
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        View first = list.getChildAt(0);
        return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        View last = list.getChildAt(list.getChildCount() - 1);
        return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom());
    }
}
