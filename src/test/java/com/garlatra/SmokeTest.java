package com.garlatra;

import android.content.Intent;
import com.garlatra.activities.MainActivity;
import com.garlatra.activities.splash.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void start() throws Exception {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        for (int i = 0; i < 50; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); ShadowLooper.runUiThreadTasksIncludingDelayedTasks(); }
        Intent next = Shadows.shadowOf(c.get()).getNextStartedActivity();
        System.out.println("NEXT: " + next);
        assertNotNull(next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("TITLE: " + main.getSupportActionBar().getTitle());
    }
}
