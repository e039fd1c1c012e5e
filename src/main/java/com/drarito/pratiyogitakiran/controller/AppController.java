/*
 * Application subclass that keeps itself as a process-wide instance, lazily builds one Volley
 * request queue and image loader for the app, and offers static helpers used across it. Push setup
 * goes through registerOnGcm, which either starts GCM registration or hands an existing id to
 * registerUser. Both server updates post the stored mobile number, with the "apiKey" preference as
 * the Authorization header, through GCMWebService. An incoming push payload goes to notifier,
 * which stores a News row through NewsDbHandler and, when the "notification" preference is "true",
 * posts a notification whose tap opens NewsActivity.
 */
package com.drarito.pratiyogitakiran.controller;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gcm.GCMRegistrar;
import com.drarito.pratiyogitakiran.NewsActivity;
import com.drarito.pratiyogitakiran.R;
import com.drarito.pratiyogitakiran.Utils.GCMWebService;
import com.drarito.pratiyogitakiran.Utils.LruBitmapCache;
import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.model.News;
import com.drarito.pratiyogitakiran.sqlite.NewsDbHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppController extends Application {

    /**
     * serverUrl is built from baseUrl once, when the class is initialised, so assigning baseUrl
     * later does not change serverUrl.
     */
    public static String baseUrl = "https://news-app.example/api/";
    public static String serverUrl = baseUrl + "v1/";
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String SMS_ORIGIN = "SARTHI";
    public static final String OTP_DELIMITER = ":";
    public static final String TAG = AppController.class
            .getSimpleName();
    /**
     * Both are created on first use by their getters and reused after that.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private static AppController mInstance;

    // Extra key for the message in a broadcast
    public static final String EXTRA_MESSAGE = "message";

    // Extra key for the notification id in a broadcast
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";

    // Broadcast action used to display a message
    public static final String DISPLAY_MESSAGE_ACTION =
            ".DISPLAY_MESSAGE";

    @Override
    public void onCreate() {
        super.onCreate();
        // initialize the singleton
        mInstance = this;
    }

    /**
     * Returns the instance stored by onCreate, so it is null if called before the Application has
     * been created.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called for its side effect: it makes sure mRequestQueue is set before the field is
        // handed to the ImageLoader constructor.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue,
                    new LruBitmapCache());
        }
        return this.mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // 30000 ms timeout and at most 0 retries, so a request that times out fails after one
        // attempt instead of being resent.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A null or empty tag falls back to TAG, so such requests can still be cancelled with
        // cancelPendingRequests(TAG).
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Same as the tagged overload, but with a shorter 10000 ms timeout, still no retries, and
        // always tagged with TAG.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing before the queue exists rather than creating one just to cancel nothing.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public static void hideKeyboard(Activity context) {
        // getCurrentFocus returns null when no view has focus; that exception, like any other
        // here, is swallowed, so the call then simply has no effect.
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

    public static void registerOnGcm(Context context) {
        // Any failure, including checkDevice or checkManifest throwing for an unsupported device
        // or manifest, is swallowed, so registration silently does not happen.
        try {
            // Check if device supports GCM
            GCMRegistrar.checkDevice(context);
            // Check if manifest has the right permissions
            GCMRegistrar.checkManifest(context);
            final String regId = GCMRegistrar.getRegistrationId(context);
            GCMRegistrar.setRegisteredOnServer(context, false);
            // An empty id means the device has no GCM registration yet, so registration is
            // started; otherwise the stored id may be reported to the app server through
            // registerUser.
            if (regId.equals("")) {
                // Register with GCM
                GCMRegistrar.register(context, SENDER_ID);
            } else {
                if (!GCMRegistrar.isRegisteredOnServer(context)) {
                    // Send the existing registration id to the server
                    registerUser(context, regId);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void registerUser(final Context context, final String regId) {
        // Sends the GCM id and the stored mobile number to the "updateGcm" endpoint; the same name
        // is passed as the last argument.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gcmId", regId);
        params.put("mobile", SharedPref.getValueFromSharedPreference(context, "mobile"));

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(context, "apiKey"));

        GCMWebService.makeWebServiceCall(context, AppController.serverUrl + "updateGcm", headers, params, "updateGcm");
    }

    public static void updateUserVersionCode(final Context context) {
        // Records the installed version the first time, when the stored value equals "ND". When a
        // different version is stored, it drops the "userVersionCodeonourserver" key so the check
        // below may send the current version again.
        if (SharedPref.getValueFromSharedPreference(context, "userVersionCode").equals("ND")) {
            SharedPref.SetValueInSharedPreference(context, "userVersionCode", getVersionCode(context));
        } else if (!SharedPref.getValueFromSharedPreference(context, "userVersionCode").equals(getVersionCode(context))) {
            SharedPref.removeValueFromSharedPreference(context, "userVersionCodeonourserver");
        }

        if (SharedPref.getValueFromSharedPreference(context, "userVersionCodeonourserver").equals("ND")) {
            // Sends the mobile number and the current version string, for example "1.2(5)", to the
            // "updateUserVersionCode" endpoint.
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", SharedPref.getValueFromSharedPreference(context, "mobile"));
            params.put("versionCode", getVersionCode(context));

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", SharedPref.getValueFromSharedPreference(context, "apiKey"));

            GCMWebService.makeWebServiceCall(context, AppController.serverUrl + "updateUserVersionCode", headers, params, "updateUserVersionCode");
        }
    }

    public static String getVersionCode(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Combines name and code: versionName "1.2" with versionCode 5 gives "1.2(5)". If the
            // package lookup fails, the empty string is returned.
            versionName = pInfo.versionName + "(" + pInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // Stores a news item sent by the server and notifies the user about it.
    public static void notifier(Context context, String message) {
        try {
            // The message must be a JSON array, and only its first object is read. Malformed JSON
            // or a missing key throws and is swallowed by the catch below, so such a push is
            // dropped without storing anything or notifying.
            JSONArray jArray = new JSONArray(message);
            if(jArray.length()!=0) {
                long time = new Date().getTime();
                String timeStr = String.valueOf(time);
                // The id is the last five digits of the current time in milliseconds:
                // 1234567890123 gives "90123", so 90123. It always lies between 0 and 99999, and
                // the same value recurs every 100000 ms.
                String lastDigits = timeStr.substring(timeStr.length() - 5);
                final int notificationId = Integer.valueOf(lastDigits);

                JSONObject json_data = jArray.getJSONObject(0);
                String type = json_data.getString("type");

                // Only "News" payloads are handled; any other type passes through without effect.
                if (type.equals("News")) {
                    NewsDbHandler db = new NewsDbHandler(context);
                    News news = new News(json_data.getInt("newsId"), json_data.getString("heading"), json_data.getString("description"), json_data.getString("postedOn"), json_data.getString("category"), json_data.getString("language"), 0);
                    // The row is stored before the notification preference is checked, so news is
                    // saved even when notifications are turned off.
                    db.addNews(news);
                    if((SharedPref.getValueFromSharedPreference(context, "notification")).equals("true")) {
                        Intent resultIntent = new Intent(context, NewsActivity.class);
                        resultIntent.putExtra("type", "actionNotification");
                        // NEW_TASK is required because the context here need not be an activity.
                        // CLEAR_TOP closes any activities above an existing NewsActivity in its
                        // task instead of stacking another copy.
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The heading becomes the notification title and the category becomes its
                        // body text.
                        Notify(context, json_data.getString("heading"), json_data.getString("category"), resultIntent, notificationId);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts an auto-cancelling notification whose big-text style shows the whole message when
     * expanded.
     */
    private static void Notify(Context context, String title, String message, Intent resultIntent, int notificationId) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setAutoCancel(true);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        // Uses the default notification sound. The vibration pattern below means wait 0 ms,
        // vibrate 500 ms, pause 250 ms, vibrate 500 ms, and the light blinks 3000 ms on and 3000
        // ms off.
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);
        // Vibration
        mBuilder.setVibrate(new long[]{0, 500, 250, 500});
        // Light
        mBuilder.setLights(Color.RED, 3000, 3000);

        Bundle bundle = new Bundle();
        bundle.putInt("NotificationId", notificationId);
        resultIntent.putExtras(bundle);
        // Using notificationId as the request code keeps a separate PendingIntent per
        // notification. With a shared code, FLAG_UPDATE_CURRENT would overwrite the extras,
        // including "NotificationId", of notifications already shown.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // notificationId allows you to update the notification later on.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }


    /**
     * Removes a posted notification by the same id that was given to notify; an id with nothing
     * posted has no effect.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }

    /**
     * Packs the text and the id under EXTRA_MESSAGE and EXTRA_NOTIFICATION_ID for receivers of
     * DISPLAY_MESSAGE_ACTION.
     */
    public static void sendBroadCast(Context context, String message, int notificationId) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        context.sendBroadcast(intent);
    }

}
