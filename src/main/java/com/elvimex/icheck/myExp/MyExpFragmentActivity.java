/*
 * Shows three pages of experience records in a ViewPager, in the order hand, success, failed,
 * under a row of three tabs and a sliding indicator line. Tab clicks only call setCurrentItem.
 * Every visual change happens in onPageSelected: moving the line, marking the selected tab and
 * recording the page. This way swiping and clicking share one path. The indicator's step length
 * comes from the screen width measured in onCreate, and previousPage carries the line's last
 * position from one animation to the next.
 */
package com.elvimex.icheck.myExp;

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

public class MyExpFragmentActivity extends FragmentActivity {

    /**
     * Backing list for the adapter; its index order must match the switch in onPageSelected and
     * the ids checked in MyExpTabClickListener.
     */
    private List<Fragment> fragments;

    private FragmentPagerAdapter pagerAdapter;

    private TextView handTab, failedTab, successTab;

    private ImageView navLine;

    /**
     * Half the width of one tab, where a tab is a third of the screen; the line starts at this
     * offset and one page step is twice this.
     */
    private int tabOffset = 0;
    /**
     * Page the indicator currently rests on; each new animation starts from this page's offset.
     */
    private int previousPage = 0;

    // fragment tab 间隙
    private int tabSpacing;

    private int currentPage;

    private TextView titleView;

    private LinearLayout backButton;

    public ViewPager viewPager;
    /**
     * 每个页面内容不同，故用三个自定义类继承fragment
     */
    HandExpFragment firstFragment;
    SuccessExpFragment secondFragment;
    FailedExpFragment thirdFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_exp_fragment);
        viewPager = (ViewPager) findViewById(R.id.mViewPager_myexp);
        navLine = (ImageView) findViewById(R.id.iv_NavLine_order);
        failedTab = (TextView) findViewById(R.id.tv_failed_myexp);
        successTab = (TextView) findViewById(R.id.tv_success_myexp);
        handTab = (TextView) findViewById(R.id.tv_hand_myexp);

        backButton = (LinearLayout) this.findViewById(R.id.ll_title_back);
        titleView = (TextView) this.findViewById(R.id.tv_title_header);
        titleView.setText(R.string.str_product_exp);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * DisplayMetrics类包含一些关于显示的信息 这些信息包括 显示的大小和密度
         */
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For a 1080-pixel-wide screen: 1080 / 3 / 2 = 180.
        tabOffset = dm.widthPixels / 3 / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(tabOffset, 0);
        navLine.setImageMatrix(matrix);

        // Matches the pager's initial page 0; after this, selection changes only come from
        // onPageSelected.
        handTab.setSelected(true);
        failedTab.setSelected(false);
        successTab.setSelected(false);
        MyExpTabClickListener tabClickListener = new MyExpTabClickListener();
        handTab.setOnClickListener(tabClickListener);
        failedTab.setOnClickListener(tabClickListener);
        successTab.setOnClickListener(tabClickListener);

        fragments = new ArrayList<Fragment>();
        firstFragment = new HandExpFragment();//呈现的是exp
        secondFragment = new SuccessExpFragment();
        thirdFragment = new FailedExpFragment();


        fragments.add(firstFragment);
        fragments.add(secondFragment);
        fragments.add(thirdFragment);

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

        viewPager.setAdapter(pagerAdapter);//设置viewpager
        // A limit of 4 exceeds the three pages, so all fragments stay alive and none are rebuilt
        // when switching.
        viewPager.setOffscreenPageLimit(4);
        // The listener's step fields are computed when it is created, so tabOffset must already be
        // set above; with tabOffset 180 and tabSpacing still 0 here, oneStep is 360, the distance
        // between tab centres.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // 页面切换事件
            int oneStep = tabOffset * 2 + tabSpacing;//tabspacing是fragment tab 间隙
            int twoSteps = oneStep * 2;

            @Override
            public void onPageSelected(int nextPageIndex) {

                // 移动光标
                Animation animation = new TranslateAnimation(previousPage * oneStep, nextPageIndex * oneStep, 0, 0);
                // This must come after the animation is built, because the animation needs the old
                // page as its start. With fillAfter the line stays where it ends, so moving from
                // page 0 to 2 slides it from 0 to 720 pixels when oneStep is 360.
                previousPage = nextPageIndex;
                animation.setFillAfter(true);
                animation.setDuration(300);
                navLine.startAnimation(animation);

                // 标签变色
                handTab.setSelected(false);
                failedTab.setSelected(false);
                successTab.setSelected(false);

                // Page 1 is the success tab and page 2 the failed tab, mirroring the fragments
                // list order rather than any visual tab order.
                switch (nextPageIndex) {
                    case 0:
                        handTab.setSelected(true);
                        break;
                    case 1:
                        successTab.setSelected(true);
                        break;
                    case 2:
                        failedTab.setSelected(true);
                        break;
                }
                currentPage = nextPageIndex;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

    }

    /**
     * 点击标签切换到对应页面
     */
    private class MyExpTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ids map to the same indices as the fragments list; the resulting page change runs
            // onPageSelected, which moves the line and updates the tabs.
            if (v.getId() == R.id.tv_hand_myexp) {
                viewPager.setCurrentItem(0);
            } else if (v.getId() == R.id.tv_success_myexp) {
                viewPager.setCurrentItem(1);
            } else if (v.getId() == R.id.tv_failed_myexp) {
                viewPager.setCurrentItem(2);
            }
        }
    }
}
