/*
 * The header only appears or hides here and its state texts are fixed, while the library's header
 * moves with the finger and its labels can be set through the loading layout proxy.
 */
package com.pulltorefresh.library;

/*
 * Stand-in for the pull-to-refresh library that the app imports as com.pulltorefresh.library (not
 * available from any registry here). Written from the app's callers only: a vertical container that
 * holds one refreshable view; dragging down past a threshold while that view is at its top calls
 * the OnRefreshListener, and onRefreshComplete() hides the header again.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * The header's texts: a state line and, once set, the last-updated label.
     */
    public static class LoadingLayout {
        private final TextView view;
        private CharSequence state = "";
        private CharSequence lastUpdated;

        LoadingLayout(TextView view) {
            this.view = view;
        }

        /**
         * In this stub the label becomes a second line of the single header TextView; the
         * library's header shows it in a separate sub-header text view.
         */
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdated = label;
            show();
        }

        void setState(CharSequence text) {
            state = text;
            show();
        }

        private void show() {
            view.setText(lastUpdated == null ? state : state + "\n" + lastUpdated);
        }
    }

    protected final T refreshableView;
    /** The header row; GONE (no height) unless the user pulls or a refresh runs. */
    protected final TextView headerView;
    private final LoadingLayout loadingLayout;
    private OnRefreshListener<T> onRefreshListener;
    private final int touchSlop;
    private final int pullThreshold;
    private float downY;
    private boolean pulling;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(android.view.Gravity.CENTER);
        headerView.setPadding(0, 20, 0, 20);
        headerView.setVisibility(GONE);
        loadingLayout = new LoadingLayout(headerView);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the wrapped view and places headerView in it. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True while the wrapped view shows its top, so a downward drag means "refresh". */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayout getLoadingLayoutProxy() {
        return loadingLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * Hides the header at once, where the library scrolls it back out of view with an animation.
     */
    public void onRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && isReadyForPull() && ev.getY() - downY > touchSlop) {
                    pulling = true;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch: keep the gesture if a pull can start.
                downY = ev.getY();
                pulling = false;
                return !refreshing && isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && dy > touchSlop && isReadyForPull()) {
                    pulling = true;
                }
                if (pulling) {
                    headerView.setVisibility(VISIBLE);
                    loadingLayout.setState(dy >= pullThreshold ? "松开刷新" : "下拉刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling && !refreshing && dy >= pullThreshold
                        && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    headerView.setVisibility(VISIBLE);
                    loadingLayout.setState("正在刷新...");
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else if (!refreshing) {
                    headerView.setVisibility(GONE);
                }
                pulling = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
