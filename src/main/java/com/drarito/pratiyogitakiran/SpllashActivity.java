/*
 * Shows a full-screen splash and, 3 seconds after each resume, decides where to go. With a stored
 * apiKey it checks push registration, reports the version code, sets default preferences and opens
 * NewsActivity. Without one it opens LoginActivity, or logs in again using credentials kept in the
 * local database. A successful login saves the account in shared preferences, drops the user table
 * and restarts this activity, whose next timer run then takes the apiKey branch; a failed login
 * shows a message and sends the user to the home screen.
 */
package com.drarito.pratiyogitakiran;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.drarito.pratiyogitakiran.Utils.Communicate;
import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.Utils.WebService;
import com.drarito.pratiyogitakiran.controller.AppController;
import com.drarito.pratiyogitakiran.interfaces.IWebService;
import com.drarito.pratiyogitakiran.sqlite.NewsDbHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SpllashActivity extends AppCompatActivity implements IWebService {
    /**
     * A new Timer is made on every resume and cancelled on pause, because a cancelled Timer cannot
     * schedule again.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spllash);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    protected void onResume() {
        super.onResume();

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // A value of "ND" counts as unset; any other stored apiKey is treated as a
                // logged-in user.
                if (!SharedPref.getValueFromSharedPreference(getApplicationContext(), "apiKey").equals("ND")) {
                    checkGCMRegistration();
                    AppController.updateUserVersionCode(getApplicationContext());
                    // Both switches default to "true" only when unset, so a stored "false" chosen
                    // by the user is kept.
                    if(SharedPref.getValueFromSharedPreference(getApplicationContext(), "notification").equals("ND"))
                        SharedPref.SetValueInSharedPreference(getApplicationContext(), "notification", "true");
                    if(SharedPref.getValueFromSharedPreference(getApplicationContext(), "loadimages").equals("ND"))
                        SharedPref.SetValueInSharedPreference(getApplicationContext(), "loadimages", "true");
                    startActivity(new Intent(SpllashActivity.this, NewsActivity.class));
                } else {
                    final NewsDbHandler db = new NewsDbHandler(SpllashActivity.this);
                    Map<String, String> user = db.getUserDetails();
                    // A null map means no stored credentials, so the user has to log in by hand.
                    if (user == null) {
                        startActivity(new Intent(SpllashActivity.this, LoginActivity.class));
                    } else {
                        String username = user.get("email");
                        String password = user.get("password");
                        Map<String, String> params = new HashMap<>();
                        params.put("username", username);
                        params.put("password", password);

                        HashMap<String, String> headers = new HashMap<>();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Communicate.progressDialog(SpllashActivity.this, "show");
                            }
                        });

                        // The stored email is sent as "username", and the reply arrives in
                        // processResponse tagged "login".
                        WebService.makeWebServiceCall(SpllashActivity.this, AppController.serverUrl + "login", headers, params, "login");
                    }
                }

            }
        };
        // The decision runs once, 3000 ms after this resume.
        timer.schedule(timerTask, 3000);
    }

    @Override
    protected void onPause() {
        // The next resume schedules the move on again.
        timer.cancel();
        super.onPause();
    }

    public void checkGCMRegistration() {
        // With no stored gcmid, registration with GCM starts from scratch. Otherwise the id is
        // sent to the server again when the server flag is unset or "false", and a stored "true"
        // skips this.
        if (SharedPref.getValueFromSharedPreference(getApplicationContext(), "gcmid").equals("ND")) {
            AppController.registerOnGcm(getApplicationContext());
        } else {
            /*if gcmid is present in shared preferences but is not yet registered on our server then here again send
            register request*/
            if ((SharedPref.getValueFromSharedPreference(getApplicationContext(), "gcmidonourserver").equals("ND")) || (SharedPref.getValueFromSharedPreference(getApplicationContext(), "gcmidonourserver").equals("false"))) {
                AppController.registerUser(getApplicationContext(), SharedPref.getValueFromSharedPreference(getApplicationContext(), "gcmid"));
            }
        }
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        Communicate.progressDialog(this, "hide");
        try {
            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("error")) {
                // Unlike registration, every saved field here comes from the server's reply.
                SharedPref.SetValueInSharedPreference(this, "apiKey", obj.getString("apiKey"));
                SharedPref.SetValueInSharedPreference(this, "email", obj.getString("email"));
                SharedPref.SetValueInSharedPreference(this, "mobile", obj.getString("mobile"));
                SharedPref.SetValueInSharedPreference(this, "name", obj.getString("name"));
                SharedPref.SetValueInSharedPreference(this, "isVerified", obj.getString("isVerified"));
                NewsDbHandler db = new NewsDbHandler(this);
                // The stored credentials are dropped once the apiKey is saved, and the restarted
                // splash then takes the apiKey branch.
                db.dropUserTable();
                startActivity(new Intent(this, SpllashActivity.class));
            } else {
                Communicate.showToast(this, obj.getString("message"));
                exitApplication();
            }
        } catch (Throwable e) {
            Communicate.showToast(this, "Network error...");
            exitApplication();
        }
    }

    @Override
    public void processErrorResponse(String response) {
        Communicate.progressDialog(this, "hide");
        Communicate.showToast(this, response);
        exitApplication();
    }

    private void exitApplication() {
        // The home intent moves the app to the background without finishing this activity.
        // Resuming it later schedules the timer again and retries.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
