/*
 * Checks the form and posts the username and password to the server's "login" endpoint. On a reply
 * without an error, it copies five reply fields into shared preferences, starts SpllashActivity
 * and closes itself. Replies arrive through the IWebService callbacks: processResponse for a
 * server reply and processErrorResponse for a failed request, and both hide the progress dialog
 * that submitForm showed. The register and forgot-password links only open their screens on top of
 * this one.
 */
package com.drarito.pratiyogitakiran;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarito.pratiyogitakiran.Utils.Communicate;
import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.Utils.Validations;
import com.drarito.pratiyogitakiran.Utils.WebService;
import com.drarito.pratiyogitakiran.controller.AppController;
import com.drarito.pratiyogitakiran.interfaces.IWebService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Logs in with a mobile number or an email and the password, stores the user as the splash screen
 * does, and goes back to the splash screen to start the app.
 */
public class LoginActivity extends AppCompatActivity implements IWebService {
    /**
     * These are fields because submitForm reads them on each click, long after onCreate.
     */
    EditText input_username, input_password;
    TextInputLayout input_layout_username, input_layout_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        input_username = (EditText) findViewById(R.id.input_username);
        input_password = (EditText) findViewById(R.id.input_password);
        input_layout_username = (TextInputLayout) findViewById(R.id.input_layout_username);
        input_layout_password = (TextInputLayout) findViewById(R.id.input_layout_password);

        Button btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });
        findViewById(R.id.link_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        findViewById(R.id.link_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    /**
     * The checks run in order and the first failure ends the submit, so the password is only
     * checked once the username passes; for example, "9876543210" matches \d+ and is checked as a
     * phone, while "+919876543210" has a plus sign and is checked as an email.
     */
    private void submitForm() {
        // Digits are taken for a mobile number, anything else for an email.
        if (input_username.getText().toString().trim().matches("\\d+")) {
            if (!Validations.validatePhone(this, input_username, input_layout_username, "Enter your mobile number"))
                return;
        } else if (!Validations.validateEmail(this, input_username, input_layout_username, "Enter your mobile number or email id")) {
            return;
        }
        if (!Validations.validatePassword(this, input_password, input_layout_password, "Enter your password"))
            return;
        AppController.hideKeyboard(this);

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", input_username.getText().toString().trim());
        // The password is sent untrimmed, unlike the username, so leading or trailing spaces are
        // part of it.
        params.put("password", input_password.getText().toString());

        // The headers stay empty: the apiKey that other requests send as Authorization is only
        // stored after this login succeeds.
        HashMap<String, String> headers = new HashMap<>();
        Communicate.progressDialog(this, "show");
        WebService.makeWebServiceCall(this, AppController.serverUrl + "login", headers, params, "login");
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        Communicate.progressDialog(this, "hide");
        try {
            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("error")) {
                // Each key must be present; a missing one throws, the catch below reports "Network
                // error...", and any keys already written stay saved.
                for (String key : new String[]{"apiKey", "email", "mobile", "name", "isVerified"}) {
                    SharedPref.SetValueInSharedPreference(this, key, obj.getString(key));
                }
                startActivity(new Intent(this, SpllashActivity.class));
                // Finishing removes the login screen, so Back from the splash screen does not
                // return here.
                finish();
            } else {
                Communicate.showToast(this, obj.getString("message"));
            }
        } catch (Throwable e) {
            // Throwable covers both an unparsable body and a missing "error", "message" or user
            // field.
            Communicate.showToast(this, "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String response) {
        Communicate.progressDialog(this, "hide");
        Communicate.showToast(this, response);
    }
}
