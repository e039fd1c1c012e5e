/*
 * Drives the push path end to end under Robolectric. Registering on GCM queues an intent service;
 * handling it stores an id starting with "local-", and the id is then reported until
 * "gcmidonourserver" reads "true". A pushed message is then fed either through the same service or
 * straight into AppController.notifier. Results are read from the news database, the shadow
 * notification manager and the headline list of a running NewsActivity. Before each test the
 * server is started and a new user logged in.
 */
package com.drarito.pratiyogitakiran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.controller.AppController;
import com.drarito.pratiyogitakiran.sqlite.NewsDbHandler;
import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 15: GCM registration reported to the server; a pushed news item stored, notified and opened. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * One-element JSON array of type News with id 500. The second test builds a non-News copy with
     * id 501 by plain string replacement, which is exact only because "500" appears once, in
     * newsId.
     */
    static final String MESSAGE = "[{\"type\":\"News\",\"newsId\":500,\"heading\":\"Exam dates out\",\"description\":\"The board set the dates.\","
            + "\"postedOn\":\"2026-12-20 09:00:00\",\"category\":\"National\",\"language\":\"English\"}]";
    Application app;

    @Before
    public void setUp() throws Exception {
        // start() has to run before logIn, because it points AppController at the server that
        // logIn registers with.
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        StandIn.logIn(app);
    }

    /**
     * create() followed by handleIntent() runs the service's work on the test thread, so its
     * effects can be checked on the next line.
     */
    private static void deliver(Intent intent) {
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void registrationIsReportedAndAPushedItemIsStoredNotifiedAndOpensHeadlines() throws Exception {
        // registerOnGcm only queues a service start; the queued intent is taken from the shadow
        // application and delivered by hand, which produces the id checked next.
        AppController.registerOnGcm(app);
        deliver(shadowOf(app).getNextStartedService());
        assertTrue(SharedPref.getValueFromSharedPreference(app, "gcmid").startsWith("local-"));
        // The id is reported over the network, so the flag is polled while the main looper runs,
        // until the reply sets it.
        StandIn.waitFor(() -> SharedPref.getValueFromSharedPreference(app, "gcmidonourserver").equals("true"));

        // Saved languages and categories plus notifications on let NewsActivity load headlines.
        // The list lives in the view of the adapter's first page, so it can only be found once
        // that view exists.
        StandIn.choose(app);
        SharedPref.SetValueInSharedPreference(app, "notification", "true");
        ActivityController<NewsActivity> home = Robolectric.buildActivity(NewsActivity.class).setup();
        StandIn.waitFor(() -> home.get().adapter.getItem(0).getView() != null);
        RecyclerView headlines = (RecyclerView) home.get().adapter.getItem(0).getView().findViewById(R.id.recycler_view);
        // Ten rows come from the first load; the pushed item should raise the count to 11.
        StandIn.waitFor(() -> headlines.getAdapter().getItemCount() == 10);

        deliver(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra(AppController.EXTRA_MESSAGE, MESSAGE));
        assertNotNull(new NewsDbHandler(app).getSingleNews(500));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Exam dates out", shadowOf(notification).getContentTitle().toString());
        // The notification's PendingIntent holds the intent a tap would send. Passing it to the
        // running activity through newIntent acts as the tap, which adds the stored item to the
        // list.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        home.newIntent(tap);
        assertEquals(11, headlines.getAdapter().getItemCount());
    }

    @Test
    public void aPushedItemIsStoredSilentlyWhenNotificationsAreOffAndOtherMessagesAreDropped() {
        // With notifications off, the item is stored but no notification is posted. The other
        // three calls use a non-News type, an empty array and text that is not JSON; each must
        // leave the database and the notification manager as they were, without throwing.
        SharedPref.SetValueInSharedPreference(app, "notification", "false");
        AppController.notifier(app, MESSAGE);
        AppController.notifier(app, MESSAGE.replace("\"News\"", "\"Exam\"").replace("500", "501"));
        AppController.notifier(app, "[]");
        AppController.notifier(app, "not json");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // Only id 500 remains, so the "Exam" copy with id 501 was not stored.
        assertEquals(1, new NewsDbHandler(app).getAllNews().size());
        assertEquals(500, new NewsDbHandler(app).getAllNews().get(0).getId());
    }
}
