/*
 * Shows the applications whose status is SUCCESS. It takes all loading and paging from
 * ExpListFragment.
 */
package com.elvimex.icheck.myExp;

/**
 * 我的体验：申请成功的体验品。
 */
public class SuccessExpFragment extends ExpListFragment {

    @Override
    protected String getStatus() {
        return "SUCCESS";
    }
}
