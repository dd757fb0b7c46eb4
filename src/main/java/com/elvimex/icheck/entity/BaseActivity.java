/*
 * Activity base that owns one CompositeDisposable, created on first request and disposed in
 * onDestroy so subscriptions end with the page. RxJava disposes anything added after disposal at
 * once, so late subscriptions do not outlive the page.
 */
package com.elvimex.icheck.entity;

import android.app.Activity;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 页面基类：持有 RxJava 订阅，页面销毁时一并取消。
 */
public class BaseActivity extends Activity {

    private CompositeDisposable compositeDisposable;

    public CompositeDisposable getCompositeDisposable() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
}
