/*
 * Checks connectivity in two stages. ConnectivityManager first reports whether an active network
 * is connected. If it is, a background thread tries port 80 on each host in the ping_hosts array,
 * stopping at the first that answers. Results reach a Handler as what codes: 0 when a host
 * answered and 1 when all failed; checkNetwork sends 2 when there is no network.
 * checkNetworkAndToast shows toasts through its own handler.
 */
package com.elvimex.icheck.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elvimex.icheck.MainApplication;
import com.elvimex.icheck.R;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 网络连接检查
 */
public class NetworkChecker {

    public static boolean checkNetworkAndToast(String url, boolean isNeedPing) {
        // Runs only for an empty url; otherwise it returns false at once. The return value says
        // whether the check ran, not what the network state is.
        if (url.isEmpty()) {
            if (isNeedPing) {
                boolean isNetConnected = isNetworkConnected();
                if (!isNetConnected) {
                    //未连接网络
                    Toast.makeText(MainApplication.getContext(), R.string.str_tip_no_network, Toast.LENGTH_LONG).show();
                } else {
                    pingServers(toastHandler);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Created when the class loads, so it is bound to that thread's Looper; PingThread posts to it
     * from the background thread.
     */
    private static Handler toastHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(MainApplication.getContext(), R.string.str_tip_zhijianerr, Toast.LENGTH_SHORT).show();
                    break;
                // Code 0 (a host answered) shows str_tip_zhijianerr; every other code, including
                // 1, shows str_tip_link_failed_check.
                default: {
                    Toast.makeText(MainApplication.getContext(), R.string.str_tip_link_failed_check, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }

    };

    /**
     * 检查网络连接
     */
    public static void checkNetwork(String url, Handler handler) {
        if (url.isEmpty()) {
            boolean isNetConnected = isNetworkConnected();
            if (!isNetConnected) {
                //未连接网络
                Message m = handler.obtainMessage();
                m.what = 2;
                handler.sendMessage(m);
            } else {
                pingServers(handler);
            }
        }
    }

    private static void pingServers(Handler handler) {
        PingThread pingThread = new PingThread(handler);
        pingThread.start();
    }

    /**
     * 依次连接各主机，有一个连通即发送0，全部失败则发送1。
     */
    private static class PingThread extends Thread {
        Handler mHandler;

        public PingThread(Handler h) {
            mHandler = h;
        }

        @Override
        public void run() {
            String[] hostnames = MainApplication.getContext().getResources().getStringArray(R.array.ping_hosts);
            int failCounter = 0;
            for (String hostname : hostnames) {
                // Stops at the first host that connects, so failCounter counts only the hosts
                // tried before it. With three hosts where the second answers, failCounter is 1 and
                // 0 is sent.
                if (pingHost(hostname) != 0) {
                    ++failCounter;
                } else {
                    break;
                }
            }

            // With an empty host array, 0 >= 0 holds and 1 is sent.
            if (failCounter >= hostnames.length) {
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                mHandler.sendMessage(msg);
            } else {
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }
    }

    private static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Returns true only when there is an active network that reports both isConnected
                // and the CONNECTED state.
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    //连接主机的80端口，成功返回0，失败返回1
    public static int pingHost(String hostname) {
        int n = 0;
        int timeout = 1000;

        Socket s = new Socket();
        SocketAddress remoteAddr = new InetSocketAddress(hostname, 80);
        try {
            // Each attempt waits up to 1000 ms, so a fully failing pass takes about a second per
            // host, plus name lookup time.
            s.connect(remoteAddr, timeout);
        } catch (Exception e) {
            ++n;
        } finally {
            try {
                s.close();
            } catch (Exception e) {
            }
        }
        return n;
    }
}
