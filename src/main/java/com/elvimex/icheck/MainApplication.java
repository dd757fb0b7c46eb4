/*
 * Sets up process-wide state when the app starts. It keeps the Application in a static field for
 * code that has no Context, and tracks every activity from creation to destruction so exitApp can
 * finish them all at once. onCreate then prepares the storage folders, restores device light
 * limits saved from an earlier MOBILE_PARAM reply into AppState, and tries to start IcheckService.
 * The activity list is a plain ArrayList changed from lifecycle callbacks on the main thread, so
 * exitApp should also be called on that thread.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvimex.icheck.entity.MobileParam;
import com.elvimex.icheck.util.AppState;
import com.elvimex.icheck.util.IcheckService;
import com.elvimex.icheck.util.PrefKeys;
import com.elvimex.icheck.util.StoragePaths;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序入口（清单中的 application）。
 * 提供全局 Context，记录打开的页面以便 exitApp 一次关闭。
 */
public class MainApplication extends Application {

    /**
     * Null until onCreate runs, so getContext and getInstance return null if called earlier.
     */
    private static MainApplication instance;
    private static final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        activities.clear();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Activities are added in creation order and removed in onActivityDestroyed, so
                // the list holds those not yet destroyed.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });

        // 目录随当前 Context 建立
        StoragePaths.createDirs();

        // 上次启动时保存的手机参数（MOBILE_PARAM），供识别卡片时判断光线
        String mobileParam = getSharedPreferences(PrefKeys.mobileParamKey, MODE_PRIVATE)
                .getString(PrefKeys.mobileParamKey, "");
        if (!mobileParam.isEmpty()) {
            AppState.getInstance().setMobileParam(new Gson().fromJson(mobileParam, MobileParam.class));
        }

        // 后台重传分析图片的服务（见 IcheckService）
        try {
            startService(new Intent(this, IcheckService.class));
        } catch (IllegalStateException e) {
            // 后台启动受限时不启动
        }
    }

    public static Context getContext() {
        return instance;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * 退出应用：关闭所有打开的页面
     */
    public static void exitApp() {
        // Iterating a copy means destroy callbacks that remove entries cannot disturb the loop.
        // Clearing afterwards empties the list at once, and later removals of those same
        // activities find nothing and do nothing.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
