/*
 * Checks two rules. First, how WebService.makeWebServiceCall turns each HTTP outcome into exactly
 * one callback. Second, how AppController tracks whether the server holds the GCM id and the app's
 * version. A local HttpServer answers with whatever status code the request path names, so each
 * code can be tried on its own. Preference flags change only after a server reply, so the tests
 * poll them on the main looper.
 */
package com.drarito.pratiyogitakiran;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.Utils.WebService;
import com.drarito.pratiyogitakiran.controller.AppController;
import com.drarito.pratiyogitakiran.interfaces.IWebService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

/** The rules the jobs rest on: WebService's error messages and the version report. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    private static String errorFor(String url) throws InterruptedException {
        // One-slot array because the anonymous callback can only write through an effectively
        // final reference. A success is recorded as "reply" plus the status, so both paths compare
        // as strings.
        final String[] message = new String[1];
        WebService.makeWebServiceCall(new IWebService() {
            @Override
            public void processResponse(String response, int statusCode, String requestFor) {
                message[0] = "reply " + statusCode;
            }

            @Override
            public void processErrorResponse(String error) {
                message[0] = error;
            }
        }, url, new HashMap<String, String>(), new HashMap<String, String>(), "test");
        StandIn.waitFor(() -> message[0] != null);
        return message[0];
    }

    @Test
    public void webServiceTurnsEachFailureIntoOneMessage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A path of "/404" answers with status 404. The length 2 matches the "{}" body written
            // next.
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), 2);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write("{}".getBytes());
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Only 200 reaches processResponse. 400, 404 and 500 each get their own text, while other
        // codes such as 401 and 503 fall back to the generic network error.
        assertEquals("reply 200", errorFor(url + 200));
        assertEquals("Bad Request...", errorFor(url + 400));
        assertEquals("Requested Url not found on the server...", errorFor(url + 404));
        assertEquals("We apologize for inconvenience...", errorFor(url + 500));
        assertEquals("Network error...", errorFor(url + 401));
        assertEquals("Network error...", errorFor(url + 503));
        // Once stopped, the port refuses connections, and that failure produces the same network
        // error text.
        server.stop(0);
        assertEquals("Network error...", errorFor(url + 200));
    }

    @Test
    public void aGcmIdTheServerRefusesIsMarkedForAnotherTry() throws Exception {
        // An unknown API key makes the server refuse the registration, so the id flag becomes
        // "false" and is marked for a later try.
        SharedPref.SetValueInSharedPreference(app, "apiKey", "unknown");
        AppController.registerUser(app, "local-1");
        StandIn.waitFor(() -> SharedPref.getValueFromSharedPreference(app, "gcmidonourserver").equals("false"));
    }

    @Test
    public void versionIsReportedUntilTheServerHasItAndAgainAfterAnUpgrade() throws Exception {
        StandIn.logIn(app);
        // The version is stored as "1.0(1)" right away, but its flag turns "true" only after the
        // server replies.
        AppController.updateUserVersionCode(app);
        assertEquals("1.0(1)", SharedPref.getValueFromSharedPreference(app, "userVersionCode"));
        StandIn.waitFor(() -> SharedPref.getValueFromSharedPreference(app, "userVersionCodeonourserver").equals("true"));
        // Calling again with the flag already "true" and the same version leaves the flag "true".
        AppController.updateUserVersionCode(app);
        assertEquals("true", SharedPref.getValueFromSharedPreference(app, "userVersionCodeonourserver"));

        // A stored version that differs from the current one resets the flag to "ND" at once and
        // triggers a new report.
        SharedPref.SetValueInSharedPreference(app, "userVersionCode", "0.9(0)");
        AppController.updateUserVersionCode(app);
        assertEquals("ND", SharedPref.getValueFromSharedPreference(app, "userVersionCodeonourserver"));
        StandIn.waitFor(() -> SharedPref.getValueFromSharedPreference(app, "userVersionCodeonourserver").equals("true"));
    }
}
