package com.drarito.pratiyogitakiran;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.controller.AppController;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Starts the stand-in news server from stubs/ once, points the app at it, and waits for replies. */
public class StandIn {
    private static String baseUrl;

    public static synchronized void start() throws Exception {
        if (baseUrl == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            final Process process = new ProcessBuilder("python3", "stubs/server/news_server.py", String.valueOf(port))
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // The server prints one line once it listens.
            new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            baseUrl = "http://127.0.0.1:" + port + "/api/";
        }
        AppController.baseUrl = baseUrl;
        AppController.serverUrl = baseUrl + "v1/";
    }

    /** Posts a form straight to the server, as the app's WebService does, and returns the reply. */
    public static JSONObject post(String name, String apiKey, String... pairs) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppController.serverUrl + name).openConnection();
        connection.setDoOutput(true);
        if (apiKey != null) connection.setRequestProperty("Authorization", apiKey);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8")).append('&');
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** A new random mobile number, so that every test registers its own user. */
    public static String newMobile() {
        return "9" + String.format("%09d", new Random().nextInt(1000000000));
    }

    /** Registers a new user on the server and stores it as a login would. */
    public static String logIn(Context context) throws Exception {
        String mobile = newMobile();
        String apiKey = post("register", null, "name", "Asha", "mobile", mobile, "email", mobile + "@mail.in",
                "pincode", "110001", "password", "secret").getString("apiKey");
        SharedPref.SetValueInSharedPreference(context, "apiKey", apiKey);
        SharedPref.SetValueInSharedPreference(context, "mobile", mobile);
        SharedPref.SetValueInSharedPreference(context, "name", "Asha");
        return apiKey;
    }

    /** Chooses English (not Hindi) and every category, as the selection screens store them. */
    public static void choose(Context context) {
        SharedPref.SetValueInSharedPreference(context, "languages",
                "[{\"id\":1,\"name\":\"English\",\"sortOrder\":1,\"isSelected\":1},{\"id\":2,\"name\":\"Hindi\",\"sortOrder\":2,\"isSelected\":0}]");
        SharedPref.SetValueInSharedPreference(context, "categories", "[{\"id\":1,\"name\":\"National\",\"isSelected\":1},"
                + "{\"id\":2,\"name\":\"Sports\",\"isSelected\":1},{\"id\":3,\"name\":\"Economy\",\"isSelected\":1},"
                + "{\"id\":4,\"name\":\"Science\",\"isSelected\":1}]");
    }

    /** Runs the main looper until the condition holds (server replies arrive there), 15 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
