/*
 * Passes the call to WebService.makeWebServiceCall with an anonymous IWebService that reads the
 * reply's "error" flag and branches on requestFor. Each branch either writes a preference flag or
 * shows a dialog, and the caller gets nothing back. A failed "updateGcm" sets "gcmidonourserver"
 * to "false" whether the reply was an error, could not be read or the request failed; the other
 * request names ignore failures.
 */
package com.drarito.pratiyogitakiran.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.drarito.pratiyogitakiran.interfaces.IWebService;

import org.json.JSONObject;

import java.util.Map;

/**
 * The same POST as WebService for the calls that no screen waits on, handling their replies itself:
 * "updateGcm" and "updateUserVersionCode" record that the server has the value, and "updateApp"
 * offers the store page when the server knows a newer version.
 */
public class GCMWebService {

    /**
     * For "updateApp", context must be an Activity, because it is cast to show the dialog; the
     * other request names accept any Context.
     */
    public static void makeWebServiceCall(final Context context, String url, Map<String, String> headers, Map<String, String> params, String requestFor) {
        WebService.makeWebServiceCall(new IWebService() {
            @Override
            public void processResponse(String response, int statusCode, String requestFor) {
                try {
                    JSONObject obj = new JSONObject(response);
                    boolean success = !obj.getBoolean("error");
                    if (requestFor.equals("updateGcm")) {
                        // The flag is written on both outcomes, so it records the result of the
                        // latest attempt.
                        SharedPref.SetValueInSharedPreference(context, "gcmidonourserver", success ? "true" : "false");
                    } else if (requestFor.equals("updateUserVersionCode") && success) {
                        // The flag is only written on success, so a failure leaves the earlier
                        // value.
                        SharedPref.SetValueInSharedPreference(context, "userVersionCodeonourserver", "true");
                    } else if (requestFor.equals("updateApp") && success && obj.getBoolean("update")) {
                        showUpdateDialog((Activity) context, obj.getString("message"));
                    }
                } catch (Exception e) {
                    // Parse failures take the same path as request errors, which matters only for
                    // "updateGcm".
                    processErrorResponse("Network error...");
                }
            }

            @Override
            public void processErrorResponse(String message) {
                if (requestFor.equals("updateGcm")) {
                    SharedPref.SetValueInSharedPreference(context, "gcmidonourserver", "false");
                }
            }
        }, url, headers, params, requestFor);
    }

    private static void showUpdateDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage(message)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button reuses rateApp to open this app's store page.
                        Communicate.rateApp(activity);
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
