/*
 * Drives the app from its launcher to the main screen, with the backend replacement that
 * BackendTest starts and stops around the test, and prints the visible texts at each step. The
 * launcher is set up, and the main looper advances in half-second steps until the launcher has
 * started its next activity. That intent then builds MainActivity, and each bottom tab is clicked
 * in turn to print the page the view pager shows for it.
 */
package com.elvimex.icheck;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The README's start: with the backend replacement running on this machine, opens the launcher
 * (StartPageActivity) as a user does, lets it go on to MainActivity and prints what each screen
 * and tab shows. Run: mvn -q test -Dtest=AppStart
 */
public class AppStart extends BackendTest {

    @Test
    public void run() {
        ActivityController<StartPageActivity> start = Robolectric.buildActivity(StartPageActivity.class).setup();
        System.out.println("[StartPageActivity] " + texts(start.get()));
        // The launcher starts MainActivity only after time passes, so the fake clock must be moved
        // forward; until() still stops after ten real seconds.
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(start.get()).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        int[] tabs = {R.id.tv_Check, R.id.tv_Trend, R.id.tv_Me};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The fragment is found by the tag built from the pager id and the current position,
            // so the printed page is the one the tab click switched to.
            android.view.View page = main.getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.viewPager_main + ":" + MainActivity.viewPager.getCurrentItem()).getView();
            System.out.println("[MainActivity: " + ((android.widget.TextView) main.findViewById(tab)).getText() + "] " + texts(page));
        }
    }
}
