/*
 * Turns two back presses within two seconds into an exit. The first press shows a toast and
 * schedules a reset. The second press cancels the reset and the toast, clears the shared AppState
 * singleton and finishes the Activity. handleBackKey returns true only for the back key, so the
 * caller can report that key as consumed.
 */
package com.elvimex.icheck.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elvimex.icheck.R;

/**
 * 双击返回键退出
 */
public class DoubleBackExitHelper {
    private final Activity activity;
    private Handler handler;
    private boolean backPressed;
    private Toast exitToast;

    public DoubleBackExitHelper(Activity activity) {
        this.activity = activity;
        // Bound to the main looper, so resetTask runs on the UI thread, where the toast is
        // touched.
        handler = new Handler(Looper.getMainLooper());
    }

    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (backPressed) {
                handler.removeCallbacks(resetTask);
                if (exitToast != null) {
                    exitToast.cancel();
                }
                AppState state = AppState.getInstance();
                if (state != null) {
                    AppState.setInstance(null);
                }

                activity.finish();
            } else {
                backPressed = true;
                if (exitToast == null) {
                    exitToast = Toast.makeText(activity, R.string.str_tip_logout, Toast.LENGTH_SHORT);
                }
                exitToast.show();

                // If no second press comes within 2000 ms, resetTask clears the flag and hides the
                // toast, and the next press starts the cycle over.
                handler.postDelayed(resetTask, 2000);
            }
            return true;
        }

        return false;
    }

    private Runnable resetTask = new Runnable() {

        @Override
        public void run() {
            backPressed = false;
            if (exitToast != null) {
                exitToast.cancel();
            }
        }
    };
}
