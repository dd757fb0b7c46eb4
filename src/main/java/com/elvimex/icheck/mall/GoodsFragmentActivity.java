/*
 * Hosts a two-page pager for one goods item: an info page and a detail page. onCreate wires the
 * back button, then runs InitTextView, InitNavLine and InitViewPager in that order. InitNavLine
 * must run before InitViewPager, because the page listener built there reads tabWidth when it is
 * constructed. InitViewPager reads the goods id from the intent extra "ID", and both fragments
 * read it through getGoodsId. Tab clicks move the pager, and each page change slides the indicator
 * line from lastPage to the new page and highlights the matching tab.
 */
package com.elvimex.icheck.mall;

import android.content.Intent;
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

public class GoodsFragmentActivity extends FragmentActivity {
    private LinearLayout backLayout;
    private TextView titleView;
    public ViewPager viewPager; //页卡视图
    private ImageView navLineView;// 动画图片
    private TextView infoTab, detailTab;// 页卡头标

    private int tabOffset; // 页卡头标的偏移量
    private int currentPage;// 当前页卡编号
    private int tabWidth = 0;// 导航条宽度
    private int lastPage = 0;
    private FragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments; //Fragment集合
    /**
     * Kept only when there is no intent; if the intent has no "ID" extra, getStringExtra replaces
     * this with null.
     */
    private String goodsId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_fragment);

        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleView = (TextView) findViewById(R.id.tv_title_header);
        titleView.setText(R.string.str_testcard);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        InitTextView();// 初始化页卡标题
        InitNavLine();// 初始化动画线
        InitViewPager();// 初始化ViewPager
    }

    public String getGoodsId() {
        return goodsId;
    }

    /**
     * 初始化动画线
     */
    private void InitNavLine() {
        navLineView = (ImageView) findViewById(R.id.iv_NavLine_good);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A quarter of the screen width, e.g. 1080px gives 270px, so twice this is one tab's
        // width.
        tabWidth = dm.widthPixels / 2 / 2;
        Matrix matrix = new Matrix();
        // Shifts the line image right by tabWidth, 270px on a 1080px screen, before any page
        // change.
        matrix.postTranslate(tabWidth, 0);// 设置动画初始位置
        navLineView.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * 初始化页卡标题
     */
    private void InitTextView() {
        infoTab = (TextView) findViewById(R.id.tv_order_fragment_jiben);
        detailTab = (TextView) findViewById(R.id.tv_order_fragment_xiangqing);
        // Matches the pager's initial page 0.
        infoTab.setSelected(true);
        detailTab.setSelected(false);
        TabClickListener tabClickListener = new TabClickListener();
        infoTab.setOnClickListener(tabClickListener);
        detailTab.setOnClickListener(tabClickListener);
    }

    /**
     * 初始化ViewPager，将Fragment添加进Fragment集合中
     */
    private void InitViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_good);
        fragments = new ArrayList<Fragment>();
        Intent intent = getIntent();
        if(intent != null) {
            // Must be set before setAdapter below, since the fragments read it when their views
            // are created.
            goodsId = intent.getStringExtra("ID");
        }
        Fragment infoFragment = new GoodsInfoFragment();
        Fragment detailFragment = new GoodsDetailFragment();
        fragments.add(infoFragment);
        fragments.add(detailFragment);
        // 创建页卡内容适配器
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
        // The listener's pageStep is captured now, using the tabWidth that InitNavLine has already
        // set.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());// 监听页卡变化事件
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Computed once, from tabWidth and tabOffset as they are when the listener is built.
         * tabOffset is still 0 here, so on 1080px pageStep = 540, the width of one tab.
         */
        int pageStep = tabWidth * 2 + tabOffset; // 页卡1到页卡2的偏移量
        int twoPageSteps = pageStep * 2; // 页卡1到页卡3的偏移量

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            // Slides from the old page's offset to the new one's, e.g. page 0 to 1 on 1080px moves
            // from 0 to 540px.
            Animation animation = new TranslateAnimation(pageStep * lastPage, pageStep
                    * position, 0, 0);
            // Updated only after the animation is built, because the start point needs the old
            // value.
            lastPage = position;
            // Without this the line would snap back to its matrix position when the animation
            // ends.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            navLineView.startAnimation(animation);

            // Both tabs are cleared first, so only the tab for the current position stays
            // selected.
            infoTab.setSelected(false);
            detailTab.setSelected(false);
            switch (position) {
                case 0:
                    infoTab.setSelected(true);
                    break;
                case 1:
                    detailTab.setSelected(true);
                    break;

                default:
                    break;
            }

            currentPage = position;

        }
    }

    /**
     * 头标点击监听
     */
    private class TabClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (v.getId() == R.id.tv_order_fragment_jiben) {
                // When the page changes, the pager calls onPageSelected, which then moves the line
                // and highlights the tab.
                viewPager.setCurrentItem(0);
            } else if (v.getId() == R.id.tv_order_fragment_xiangqing) {
                viewPager.setCurrentItem(1);
            }
        }
    }

}
