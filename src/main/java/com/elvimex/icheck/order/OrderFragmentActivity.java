/*
 * Shows the user's orders as five swipeable pages under a row of tabs, with a line image under the
 * tabs that slides to the selected one. onCreate sizes that line from the screen width, wires tab
 * clicks to ViewPager.setCurrentItem, and fills a FragmentPagerAdapter with five fragments in tab
 * order. The page-change listener then animates the line and moves the tab highlight. allFragment
 * and payFragment are kept pointing at the fragments the pager actually shows, so refreshFragments
 * can reload those two lists.
 */
package com.elvimex.icheck.order;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvimex.icheck.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单：各状态订单列表以 Fragment 分页显示
 */

public class OrderFragmentActivity extends FragmentActivity {
    private LinearLayout backLayout;
    private TextView titleText;
    private ImageView navLineImage; // 动画图片
    public ViewPager viewPager; // 页卡对象

    private List<Fragment> fragments; // 页卡对象集合
    private FragmentPagerAdapter pagerAdapter; // 页卡适配器

    private TextView allTab;
    private TextView payTab;
    private TextView receiptTab;
    private TextView likeTab;
    private TextView serviceTab;

    private int cursorOffset = 0; // 动画图片偏移量
    private int selectedIndex; // 当前页卡编号
    private int lastIndex = 0; // 上一个页卡编号；
    private int itemSpacing; // 页卡间隔

    AllOrderFragment allFragment;
    UnpaidOrderFragment payFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_fragment);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleText = (TextView) findViewById(R.id.tv_title_header);
        titleText.setText(R.string.str_myorder);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderFragmentActivity.this.finish();
            }
        });

        navLineImage = (ImageView) findViewById(R.id.iv_NavLine_order);
        allTab = (TextView) findViewById(R.id.tv_order_fragment_all);
        payTab = (TextView) findViewById(R.id.tv_order_fragment_pay);
        receiptTab = (TextView) findViewById(R.id.tv_order_fragment_receipt);
        likeTab = (TextView) findViewById(R.id.tv_order_fragment_like);
        serviceTab = (TextView) findViewById(R.id.tv_order_fragment_service);
        viewPager = (ViewPager) findViewById(R.id.mViewPager_order);

        // 获取屏幕宽度，初始化动画图片偏移量
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 偏移量为每个页卡宽度的一半
        cursorOffset = dm.widthPixels / 5 / 2;
        // With five tabs on a 1080-pixel-wide screen, cursorOffset is 1080 / 5 / 2 = 108, and this
        // matrix shifts the line image 108 px right at start.
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        navLineImage.setImageMatrix(matrix);

        // Only the first tab starts selected, matching page 0; onPageSelected is not fired for the
        // page shown at start.
        allTab.setSelected(true);
        payTab.setSelected(false);
        receiptTab.setSelected(false);
        likeTab.setSelected(false);
        serviceTab.setSelected(false);

        TabClickListener listener = new TabClickListener();
        allTab.setOnClickListener(listener);
        payTab.setOnClickListener(listener);
        receiptTab.setOnClickListener(listener);
        likeTab.setOnClickListener(listener);
        serviceTab.setOnClickListener(listener);

        // 将要分页显示的Fragment装入ArrayList集合
        fragments = new ArrayList<Fragment>();
        allFragment = new AllOrderFragment();
        payFragment = new UnpaidOrderFragment();
        ReceiptOrderFragment receiptFragment = new ReceiptOrderFragment();
        FinishedOrderFragment finishedFragment = new FinishedOrderFragment();
        OrderListFragment serviceFragment = new OrderListFragment();

        // 添加到集合中
        fragments.add(allFragment);
        // List order fixes page positions: 0 all, 1 unpaid, 2 receipt, 3 finished, 4 service. This
        // order matches the indices in TabClickListener and onPageSelected and the casts in
        // instantiateItem.
        fragments.add(payFragment);
        fragments.add(receiptFragment);
        fragments.add(finishedFragment);
        fragments.add(serviceFragment);

        // 创建页卡适配器
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a restore the pager shows the fragments the manager kept, not the new
                // ones above, so refreshFragments must reach these.
                Object shown = super.instantiateItem(container, position);
                // These casts rely on positions 0 and 1 holding these two fragment types, as added
                // above.
                if (position == 0) allFragment = (AllOrderFragment) shown;
                if (position == 1) payFragment = (UnpaidOrderFragment) shown;
                return shown;
            }
        };

        // 设置适配器
        viewPager.setAdapter(pagerAdapter);

        // 设置预加载
        viewPager.setOffscreenPageLimit(4);

        // 页卡切换时移动导航线并更新Tab选中状态
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Computed once, when the listener is created after cursorOffset is set. itemSpacing
            // is not assigned before this, so it is 0 and each step equals one tab width: 216 px
            // on a 1080-pixel screen.
            int pageWidth = cursorOffset * 2 + itemSpacing;
            // 两倍页卡宽度
            int doublePageWidth = pageWidth * 2;

            @Override
            public void onPageSelected(int selectedIndex) {
                // Slides from the last tab's position to the new one: going from tab 0 to tab 3
                // with a 216 px step moves from 0 to 648. setFillAfter keeps the line where it
                // ends, so the next animation's start, taken from lastIndex, matches where the
                // line rests.
                Animation animation = new TranslateAnimation(pageWidth * lastIndex, pageWidth * selectedIndex, 0, 0);
                // 设置上一页卡编号
                lastIndex = selectedIndex;
                animation.setFillAfter(true);
                animation.setDuration(300);

                navLineImage.startAnimation(animation);

                // All tabs are cleared first so that only the new page's tab stays highlighted.
                allTab.setSelected(false);
                payTab.setSelected(false);
                receiptTab.setSelected(false);
                likeTab.setSelected(false);
                serviceTab.setSelected(false);

                // The parameter shadows the selectedIndex field, so the field is written through
                // OrderFragmentActivity.this after the switch.
                switch (selectedIndex) {
                    case 0:
                        allTab.setSelected(true);
                        break;
                    case 1:
                        payTab.setSelected(true);
                        break;
                    case 2:
                        receiptTab.setSelected(true);
                        break;
                    case 3:
                        likeTab.setSelected(true);
                        break;
                    case 4:
                        serviceTab.setSelected(true);
                        break;
                }

                // 设置当前选中的页卡编号
                OrderFragmentActivity.this.selectedIndex = selectedIndex;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 刷新全部订单列表和待付款订单列表
     */
    public void refreshFragments() {
        // Relies on allFragment and payFragment pointing at the pager's live fragments, which
        // instantiateItem keeps current. setOffscreenPageLimit(4) keeps all five pages around any
        // current page, so both fragments are reached.
        allFragment.reload();
        payFragment.reload();
    }

    /**
     * Maps each tab to its page index. When that differs from the current page, the pager runs
     * onPageSelected, which animates the line and updates the tab highlight.
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_order_fragment_all) {
                viewPager.setCurrentItem(0);
            } else if (view.getId() == R.id.tv_order_fragment_pay) {
                viewPager.setCurrentItem(1);
            } else if (view.getId() == R.id.tv_order_fragment_receipt) {
                viewPager.setCurrentItem(2);
            } else if (view.getId() == R.id.tv_order_fragment_like) {
                viewPager.setCurrentItem(3);
            } else if (view.getId() == R.id.tv_order_fragment_service) {
                viewPager.setCurrentItem(4);
            }
        }
    }
}
