/*
 * Static helpers used across the screens. They cover one app-wide progress dialog switched by the
 * "show" and "hide" strings, a long toast, and a check that a package is installed. They also
 * build intents to view a URL, to share text through a chooser and to open this app's store page.
 */
package com.drarito.pratiyogitakiran.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * Small UI and intent helpers shared by the screens.
 */
public class Communicate {
    /** One dialog for the whole app: a new "show" replaces the one still showing. */
    private static ProgressDialog progressDialog;

    /**
     * Any action other than "show" only hides. Because the field is static, a "hide" from one
     * screen closes a dialog shown by another.
     */
    public static void progressDialog(Activity activity, String action) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The reference is cleared on every call, so after a hide the field no longer holds
            // the dialog or its activity.
            progressDialog = null;
            if (action.equals("show")) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Please wait...");
                // Not cancelable, so only a later call to this method removes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception e) {
            // The activity that showed the dialog may be gone by the time it is hidden.
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            // A package counts as installed whenever the lookup does not throw
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void shareApp(Context context, String title, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static void rateApp(Context context) {
        openUrl(context, "market://details?id=" + context.getPackageName());
    }
}
