/*
 * A ViewPager that stops its parent from taking over swipes while it has more than one child, and
 * reports a touch that ends almost where it started as a single tap to an optional listener. The
 * down position is saved on ACTION_DOWN and compared on ACTION_UP.
 */
package com.elvimex.icheck;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义ViewPager：有多个子页时阻止父视图拦截触摸事件，并支持单击回调
 */
public class MyViewPager extends ViewPager {
	PointF downPoint = new PointF();
	OnSingleTouchListener onSingleTouchListener;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			downPoint.x = event.getX();
			downPoint.y = event.getY();
			if (this.getChildCount() > 1)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (this.getChildCount() > 1)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			float length = PointF.length(event.getX() - downPoint.x,
					event.getY() - downPoint.y);
			// A move under 5 px counts as a tap: down at (100,100) and up at (103,104) is exactly
			// 5, so that is still a swipe. A tap returns true without calling super, so the pager
			// never handles that up event.
			if (length < 5) {
				onSingleTouch(this);
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	public void onSingleTouch(View v) {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onTouched(v);
		}
	}

	public void setOnSingleTouchListener(OnSingleTouchListener l) {
		this.onSingleTouchListener = l;
	}

	public interface OnSingleTouchListener {
		void onTouched(View v);
	}
}
