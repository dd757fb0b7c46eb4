/*
 * Hosts two message lists in a ViewPager: page 0 is CheckMessageFragment and page 1 is
 * OrderMessageFragment. Tapping a tab's text only switches the pager. The page-change listener
 * then slides the navLine indicator and marks the matching tab selected, so taps and swipes update
 * the tabs the same way. The indicator's start offset and step size come from the screen width
 * when the activity is created.
 */
package com.elvimex.icheck.Message;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvimex.icheck.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 * 
 */
public class MessageFragmentActivity extends FragmentActivity {

	/* 标题 */
	private TextView titleView;
	/* 后退 */
	private LinearLayout backLayout;
	/* 验证处 */
	private TextView checkTab;
	/* 订单处 */
	private TextView orderTab;
	/* navLine */
	private ImageView navLine;
	/* ViewPager */
	public ViewPager viewPager;
	/* pager适配器 */
	private FragmentPagerAdapter pagerAdapter;
	/* fragments */
	private List<Fragment> fragments;
	/* 标签偏移 */
	private int cursorOffset = 0;
	/* 标签宽度 */
	private int indent;
	/* 前一个位置 */
	private int previousPosition = 0;
	/* 当前位置 */
	private int currentPosition;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_fragment);

		/* 返回 */
		backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
		/* 标题 */
		titleView = (TextView) findViewById(R.id.tv_title_header);
		titleView.setText(R.string.str_messagecenter);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		navLine = (ImageView) findViewById(R.id.iv_NavLine_message);
		checkTab = (TextView) findViewById(R.id.tv_message_fragment_check);
		orderTab = (TextView) findViewById(R.id.tv_message_fragment_order);
		viewPager = (ViewPager) findViewById(R.id.ViewPager_message);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A quarter of the screen width, e.g. 270 on a 1080 px wide screen.
		cursorOffset = dm.widthPixels / 2 / 2;
		Matrix matrix = new Matrix();
		// Shifts the indicator image right by that quarter width inside its view.
		matrix.postTranslate(cursorOffset, 0);
		navLine.setImageMatrix(matrix);

		// 初始选中第一个标签
		checkTab.setSelected(true);
		orderTab.setSelected(false);

		TabClickListener listener = new TabClickListener();
		checkTab.setOnClickListener(listener);
		orderTab.setOnClickListener(listener);

		// List order defines the page indexes: 0 is the check list and 1 the order list, matching
		// the cases in onPageSelected and TabClickListener.
		fragments = new ArrayList<Fragment>();
		fragments.add(new CheckMessageFragment());
		fragments.add(new OrderMessageFragment());

		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Step between tab positions, fixed when the listener is built; indent is not assigned
			// in this class so it stays 0, and on a 1080 px screen one is 540.
			int one = cursorOffset * 2 + indent;
			int two = one * 2;

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Animates from the previous tab's x to the new one, e.g. page 0 to 1 moves from 0
				// to 540; previousPosition is updated right after so the next animation starts
				// where this one ends.
				Animation animation = new TranslateAnimation(one
						* previousPosition, one * position, 0, 0);
				previousPosition = position;
				animation.setFillAfter(true);// true:图片停在动画结束位置
				animation.setDuration(300);
				navLine.startAnimation(animation);

				// Both are cleared first so only the tab for the new page stays selected; an index
				// other than 0 or 1 would leave neither selected.
				checkTab.setSelected(false);
				orderTab.setSelected(false);
				switch (position) {
				case 0:
					checkTab.setSelected(true);
					break;
				case 1:
					orderTab.setSelected(true);
					break;
				}
				currentPosition = position;

			}
		});

	}

	/*
	 * tab点击实现
	 */
	private class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the pager is changed here; onPageSelected then updates the tab state and the
			// indicator.
			if (v.getId() == R.id.tv_message_fragment_check) {
				viewPager.setCurrentItem(0);
			} else if (v.getId() == R.id.tv_message_fragment_order) {
				viewPager.setCurrentItem(1);
			}
		}

	}

}
