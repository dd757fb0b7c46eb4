/*
 * Shows the applications whose status is FAILED. It takes all loading and paging from
 * ExpListFragment.
 */
package com.elvimex.icheck.myExp;

/**
 * 我的体验：申请失败的体验品。
 */
public class FailedExpFragment extends ExpListFragment {

    @Override
    protected String getStatus() {
        return "FAILED";
    }
}
