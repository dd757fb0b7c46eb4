/*
 * Shows the applications whose status is HAND. It takes all loading and paging from
 * ExpListFragment.
 */
package com.elvimex.icheck.myExp;

/**
 * 我的体验：申请中的体验品。
 */
public class HandExpFragment extends ExpListFragment {

    @Override
    protected String getStatus() {
        return "HAND";
    }
}
