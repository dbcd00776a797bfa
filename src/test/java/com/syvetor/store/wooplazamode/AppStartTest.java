/*
 * Starts the launcher's splash against the unedited stub data and reports what it shows. One test
 * waits for the start-up answers, prints the visible text found by walking the view tree and the
 * next started activity, then checks that the licence refusal leaves the splash on its
 * not-available message with nothing started. The other test removes the network and checks the
 * offline message, with no navigation either.
 */
package com.syvetor.store.wooplazamode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvetor.store.wooplazamode.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The README's start: the launcher against the stub server, printing what the screen shows. */
public class AppStartTest extends StubStoreTest {

    @BeforeClass
    public static void start() throws Exception {
        // An empty edit serves the data file unchanged.
        startServer(data -> { });
    }

    @Test
    public void launcherShowsWhatTheServersAnswer() {
        AppContainer app = app();
        // The start-up requests answer first, the licence's among them.
        await(() -> !app.isAppIsAvailable() && !app.mStates.isEmpty());
        // The splash is built only after the licence and states answers, so it starts with both
        // already known.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        await(() -> app.getShopOptions() != null);
        StringBuilder text = new StringBuilder();
        collectText(splash.getWindow().getDecorView(), text);
        System.out.println("Screen: " + splash.getClass().getSimpleName() + "\n" + text);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Next screen: " + (next == null ? "none" : next.getComponent().getShortClassName()));
        assertEquals(app.getString(R.string.app_not_available),
                ((TextView) splash.findViewById(R.id.splash_message)).getText().toString());
        assertEquals(null, next);
    }

    @Test
    public void offlineSplashSaysSoAndStays() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(app().getString(R.string.splash_offline),
                ((TextView) splash.findViewById(R.id.splash_message)).getText().toString());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    private static void collectText(View view, StringBuilder out) {
        // A hidden view and all of its children are skipped, so only text that is on screen is
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        // Walks depth-first in child order, so lines print in the order of the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
