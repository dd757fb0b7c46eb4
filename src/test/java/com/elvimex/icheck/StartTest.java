/*
 * Checks the start page under Robolectric. The first test waits for the page to launch
 * MainActivity and checks that card types were saved, then opens MainActivity from that intent and
 * reads its tabs. The second checks the loading dots after a pause and resume.
 */
package com.elvimex.icheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elvimex.icheck.util.PrefKeys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends BackendTest {

    @Test
    public void startPageSavesCardsAndOpensMainWithThreeTabs() {
        ActivityController<StartPageActivity> start = Robolectric.buildActivity(StartPageActivity.class).setup();
        // The condition idles the main looper 500 ms on each check, so scheduled work runs only
        // while waiting. Peeking leaves the intent queued for getNextStartedActivity below.
        until(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(start.get()).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default is empty, so if nothing was saved under CardString the contains check fails.
        assertTrue(start.get().getSharedPreferences(PrefKeys.cardTypeKey, 0).getString("CardString", "").contains("typeCode"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String shown = texts(main);
        assertTrue(shown, shown.contains("检测 | 趋势 | 我的"));
        assertTrue(shown, shown.contains("开始检测"));
    }

    @Test
    public void theLoadingDotsStepOncePerTickAfterTheStartPageComesBack() {
        ActivityController<StartPageActivity> start = Robolectric.buildActivity(StartPageActivity.class).setup();
        start.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("●", ((TextView) start.get().findViewById(R.id.txt_loadling_start)).getText().toString());
    }
}
