/*
 * Wraps one blocking request in a Single that runs on the io scheduler and delivers its result on
 * the main thread. Nothing is sent until the Single is subscribed.
 */
package com.elvimex.icheck.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava 版的接口调用：在 io 线程交给 HttpClientUtil，在主线程交付结果（失败时交付 ""）。
 */
public class ApiClient2 {

    public static Single<String> request(final String json, final String type) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                return HttpClientUtil.postRequest(json, type);
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable runnable) {
                mainHandler.post(runnable);
            }
        }));
    }
}
