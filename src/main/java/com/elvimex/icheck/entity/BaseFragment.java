/*
 * Base Fragment that owns one CompositeDisposable. Subclasses get it through
 * getCompositeDisposable to add RxJava subscriptions, and all of them are disposed in onDestroy.
 */
package com.elvimex.icheck.entity;

import android.support.v4.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;

public class BaseFragment extends Fragment {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compositeDisposable.clear();
    }
}
