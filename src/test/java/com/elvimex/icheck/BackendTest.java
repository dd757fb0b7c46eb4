/*
 * Gives each job test a backend replacement, started before the test and stopped after it, on the
 * port named in the app's server_url string. It also gives helpers that drive the app as a user
 * would. The app's requests run on AsyncTask's serial executor and answer on the main looper, so
 * until(), drainTasks() and holdTasks() control that flow. login() and session() work through the
 * session id the app keeps, and texts() flattens a screen into one string that assertions search.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvimex.icheck.util.PrefKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import icheck.server.BackendServer;

/** Base of the job tests: the backend replacement runs on the port of the app's server setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // The port comes from the app's own URL, so the app's requests reach this server with no
        // change to the app. java.net.URL gives -1 when the URL names no port.
        server = BackendServer.start(new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Logs in through LoginActivity as a user does; returns the screen once the session is kept. */
    public static LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().windowFocusChanged(true).get();
        ((EditText) activity.findViewById(R.id.et_Mobile)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_Password)).setText(password);
        activity.findViewById(R.id.ll_login).performClick();
        // The login answers on a background request; a non-empty session id is the only sign of
        // success, so a refused login ends in until()'s timeout.
        until(() -> !session().isEmpty());
        return activity;
    }

    /** The session id the app keeps (empty when logged out). */
    public static String session() {
        // Mode 0 is MODE_PRIVATE. A missing key returns the empty default, which login() and the
        // tests read as logged out.
        return RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.prefsLoginInfo, 0).getString(PrefKeys.sessionIdKey, "");
    }

    /** Runs the main looper until the condition holds (background requests answer on it). */
    public static void until(BooleanSupplier condition) {
        // The condition gets ten seconds of wall-clock time. Each round runs the tasks already due
        // on the main looper, where answers are posted, then sleeps 20 ms so background threads
        // can move on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits until the requests queued so far on AsyncTask's serial executor have answered. */
    public static void drainTasks() {
        CountDownLatch answered = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time in queue order, so this countDown runs
        // only after every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        until(() -> answered.getCount() == 0);
        // One more pass of the looper delivers the results those finished tasks posted.
        ShadowLooper.idleMainLooper();
    }

    /** Holds the requests queued from now on AsyncTask's serial executor until the latch counts down. */
    public static CountDownLatch holdTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        // This task occupies the serial executor, so nothing queued after it runs until the
        // returned latch counts down. A latch that is never counted down stalls every later
        // request.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { hold.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
        });
        return hold;
    }

    /** The visible texts of an activity, in layout order, joined by " | ". */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The visible texts under a view, in layout order, joined by " | ". */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with its whole subtree, even where a
        // child is itself visible.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as buttons and edit fields count too; empty texts add nothing,
        // so views "A", "" and "B" in that order give "A | B".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            if (sb.length() > 0) sb.append(" | ");
            sb.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
