package com.drarito.pratiyogitakiran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent startedAfterSplash() throws Exception {
        SpllashActivity splash = Robolectric.setupActivity(SpllashActivity.class);
        StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
    }
}
