/*
 * Checks where SpllashActivity sends the app after its delay, depending on what is saved. With
 * nothing saved it opens LoginActivity. With a saved API key it sets defaults, reports the
 * version, starts GCM registration and opens NewsActivity. Rows in an older "user" table make it
 * log in with those credentials. Each test starts the server first, and a helper waits on the main
 * looper until the splash starts its next activity.
 */
package com.drarito.pratiyogitakiran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.sqlite.NewsDbHandler;
import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 1: where the splash screen leads, 3 s after it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent startedAfterSplash() throws Exception {
        Robolectric.setupActivity(SpllashActivity.class);
        // Waits with a peek rather than a pop, so the intent returned afterwards is the first one
        // the splash started.
        StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private void saveOldInstallUser(String email, String password) {
        // Writes straight into a "user" table through the handler's database, which is the state
        // an older install leaves behind. The values are bound as parameters, so they need no
        // quoting.
        new NewsDbHandler(app).getWritableDatabase().execSQL("INSERT INTO user (email, password) VALUES (?, ?)",
                new Object[]{email, password});
    }

    @Test
    public void freshInstallOpensLoginOnceThoughTheSplashWasPausedAndResumed() throws Exception {
        // Pausing and resuming must not schedule a second start: half a second after the first
        // intent, no other activity has been started.
        Robolectric.buildActivity(SpllashActivity.class).setup().pause().resume();
        StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void savedApiKeyOpensNewsAfterGcmCheckVersionReportAndDefaults() throws Exception {
        StandIn.logIn(app);
        assertEquals(NewsActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
        // Defaults set on the way: notifications and image loading on, and the version stored as
        // "1.0(1)".
        assertEquals("true", SharedPref.getValueFromSharedPreference(app, "notification"));
        assertEquals("true", SharedPref.getValueFromSharedPreference(app, "loadimages"));
        assertEquals("1.0(1)", SharedPref.getValueFromSharedPreference(app, "userVersionCode"));
        StandIn.waitFor(() -> SharedPref.getValueFromSharedPreference(app, "userVersionCodeonourserver").equals("true"));
        // No gcmid is saved, so the splash starts registration with a service intent aimed at
        // GCMIntentService.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMBaseIntentService.ACTION_REGISTRATION, registration.getAction());
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
    }

    @Test
    public void aGcmIdTheServerDoesNotHaveYetIsSentAgain() throws Exception {
        StandIn.logIn(app);
        // An id that is saved but flagged "false" is resent rather than registered again, so no
        // service is started.
        SharedPref.SetValueInSharedPreference(app, "gcmid", "local-1");
        SharedPref.SetValueInSharedPreference(app, "gcmidonourserver", "false");
        startedAfterSplash();
        StandIn.waitFor(() -> SharedPref.getValueFromSharedPreference(app, "gcmidonourserver").equals("true"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void oldInstallUserIsLoggedInAgainAndTheUserTableDropped() throws Exception {
        String mobile = StandIn.newMobile();
        // The user exists on the server but not in preferences. The splash logs in with the
        // table's email and password, stores the mobile and key, drops the table and starts itself
        // again.
        StandIn.post("register", null, "name", "Old", "mobile", mobile, "email", mobile + "@mail.in",
                "pincode", "110001", "password", "secret");
        saveOldInstallUser(mobile + "@mail.in", "secret");
        assertEquals(SpllashActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
        assertEquals(mobile, SharedPref.getValueFromSharedPreference(app, "mobile"));
        assertFalse(SharedPref.getValueFromSharedPreference(app, "apiKey").equals("ND"));
        SQLiteDatabase db = new NewsDbHandler(app).getReadableDatabase();
        // sqlite_master lists every table, so zero rows named "user" means the table was dropped.
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"user"});
        assertEquals(0, tables.getCount());
        tables.close();
    }

    @Test
    public void oldInstallUserWithAWrongPasswordLeavesTheApp() throws Exception {
        // Credentials the server does not know: the splash shows the error toast, saves no key and
        // sends the app to the home screen.
        saveOldInstallUser("gone@mail.in", "secret");
        Intent next = startedAfterSplash();
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        assertEquals("Wrong mobile / email or password", ShadowToast.getTextOfLatestToast());
        assertEquals("ND", SharedPref.getValueFromSharedPreference(app, "apiKey"));
    }
}
