/*
 * Passes WebView progress on to a callback. It tracks a finished flag from startProgress until the
 * first report at or above 100.
 */
package com.elvimex.icheck.h5WebView.helper;

/**
 * 网页加载进度：把 WebView 的进度转给页面的进度条。
 * 开始加载时 onLoadStarted，进度到 100 时 onLoadFinished（每次加载一次）。
 */
public class ProgressHelper {

    public interface ProgressCallback {
        void onProgressChanged(int progress);

        void onLoadStarted();

        void onLoadFinished();
    }

    private ProgressCallback callback;
    /**
     * The flag starts true, so reports of 100 that arrive before any startProgress are still
     * forwarded as numbers but never raise onLoadFinished. startProgress arms the flag again.
     */
    private boolean finished = true;

    public ProgressHelper(ProgressCallback callback) {
        this.callback = callback;
    }

    public void startProgress() {
        finished = false;
        callback.onLoadStarted();
        callback.onProgressChanged(0);
    }

    public void updateProgress(int progress) {
        callback.onProgressChanged(progress);
        if (progress >= 100 && !finished) {
            finished = true;
            callback.onLoadFinished();
        }
    }
}
