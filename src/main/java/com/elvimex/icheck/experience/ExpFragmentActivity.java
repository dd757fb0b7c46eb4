/*
 * Shows a two-tab detail screen: a ViewPager holding a basic fragment and a detail fragment, with
 * two tab labels and an underline image under them. A tab click only changes the pager page. The
 * page-change listener then slides the underline, updates which tab is selected and records the
 * page. Fragments can read the goods id from the "ID" intent extra through getGoodsId and set the
 * header through showTitle.
 */
package com.elvimex.icheck.experience;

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
 * @ClassName:  ExpFragmentActivity   
 * @Description:体验品详情页  
 */
@SuppressWarnings("deprecation")
public class ExpFragmentActivity extends FragmentActivity {

	private ImageView navLine;
	private TextView basicTab, detailTab;
	
	public ViewPager viewPager;
	
	private List<Fragment> fragments;
	private FragmentPagerAdapter pagerAdapter;
	
	private String goodsId;

	private int tabWidth = 0;
	/**
	 * Never assigned here, so it stays 0 in the step width used by the underline animation.
	 */
	private int pageOffset;
	private int currentPage;
	/**
	 * Page the underline currently sits under; each animation starts from it, so it must be
	 * updated on every page change.
	 */
	private int lastPage = 0;
	
	private TextView titleView;
	private LinearLayout backLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_fragment);
		
		backLayout = (LinearLayout)findViewById(R.id.ll_title_back);
		titleView = (TextView)findViewById(R.id.tv_title_header);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		navLine = (ImageView)findViewById(R.id.iv_NavLine_good);
		basicTab = (TextView)findViewById(R.id.tv_order_fragment_jiben);
		detailTab = (TextView)findViewById(R.id.tv_order_fragment_xiangqing);
		
		viewPager = (ViewPager)findViewById(R.id.viewpager_good);
		
		DisplayMetrics dpMetrics = new DisplayMetrics();
		ExpFragmentActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		int screenWidth = dpMetrics.widthPixels;
		//横线的初始偏移量为屏幕宽度的1/4
		tabWidth = screenWidth/2/2;
		Matrix matrix = new Matrix();
		// Example: on a 1080 px wide screen tabWidth is 270, so the underline starts 270 px from
		// the left.
		matrix.postTranslate(tabWidth, 0);
		navLine.setImageMatrix(matrix);
		
		//基本选择状态
		basicTab.setSelected(true);
		detailTab.setSelected(false);
		
		TabClickListener clickListener = new TabClickListener();
		basicTab.setOnClickListener(clickListener);
		detailTab.setOnClickListener(clickListener);
		
		fragments = new ArrayList<Fragment>();
		
		goodsId = getIntent().getStringExtra("ID");
		// Defaulting to "0" means getGoodsId never returns null.
		if(goodsId==null){
			goodsId="0";
		}
		
		BasicFragment basicFrag = new BasicFragment();
		DetailFragment detailFrag = new DetailFragment();
		
		fragments.add(basicFrag);
		fragments.add(detailFrag);
		
		// Position indexes straight into fragments, so 0 is the basic page and 1 the detail page,
		// matching the tab switch and the click listener.
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
			
			@Override
			public int getCount() {
				return fragments.size();	
			}
		};
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Evaluated once, when the listener is created, which is after tabWidth is set. With
			// 1080 px and pageOffset 0, oneStep is 540.
			int oneStep = (tabWidth*2 + pageOffset);
			int twoSteps = oneStep*2;
			
			//当新的页面被选中时调用
			@Override
			public void onPageSelected(int position) {
			    //动画效果
				Animation animation = new TranslateAnimation(oneStep*lastPage,oneStep*position,0,0);
				// Example: moving from page 0 to 1 animates from 0 to 540 px. setFillAfter keeps
				// the line there, and lastPage becomes 1 as the start of the next move.
				lastPage = position;
				animation.setFillAfter(true);
				animation.setDuration(300);
				navLine.startAnimation(animation);
				
			    // Both tabs are cleared first, so exactly one stays selected for position 0 or 1.
			    basicTab.setSelected(false);
			    detailTab.setSelected(false);
			
				switch (position) {
				case 0:
					basicTab.setSelected(true);
					break;
					
				case 1:
					detailTab.setSelected(true);
					break;
				}
				
				currentPage = position;
			}
			
			//这个是监控滚动页面状态的，有三种状态值，0，1，2
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			//这个是在对页面滚动的时候调用的方法
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
		});
	}

	/**
	 * Only changes the pager page. The tab state and underline are updated in onPageSelected when
	 * the page changes.
	 */
	private class TabClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.tv_order_fragment_jiben){
				viewPager.setCurrentItem(0);
			}else if(v.getId() == R.id.tv_order_fragment_xiangqing){
				viewPager.setCurrentItem(1);
			}
		}
	}
	
	public String getGoodsId() {
		return goodsId;
	}
	
	/**
	 * titleView is assigned in onCreate, so this must only be called after it.
	 */
	public void showTitle(String title){
		titleView.setText(title);
	}
}
