package com.pulltorefresh.library;

/*
 * Stand-in for PullToRefreshListView of the pull-to-refresh library the app imports (see
 * PullToRefreshBase). Wraps a real ListView whose row 0 is the refresh header (callers rely on
 * that: they scroll to page positions + 1 and ignore clicks on a row without their views). Usable
 * in layout XML. Showing the list's last row calls the OnLastItemVisibleListener (an
 * OnScrollListener on the ListView), once for each last row shown.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener onLastItemVisibleListener;
    private boolean lastItemShown;
    private int lastTotal;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        // A GONE view still takes a row's height in a ListView, so the header sits in a holder.
        FrameLayout holder = new FrameLayout(context);
        holder.addView(headerView);
        list.addHeaderView(holder, null, false);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean shown = totalItemCount > ((ListView) view).getHeaderViewsCount() && visibleItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount;
                // A last row counts once: when it comes into view, or when rows were added or
                // replaced while the end is in view.
                boolean newlyShown = shown && (!lastItemShown || totalItemCount != lastTotal);
                lastItemShown = shown;
                lastTotal = totalItemCount;
                if (newlyShown && onLastItemVisibleListener != null) {
                    onLastItemVisibleListener.onLastItemVisible();
                }
            }
        });
        return list;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
