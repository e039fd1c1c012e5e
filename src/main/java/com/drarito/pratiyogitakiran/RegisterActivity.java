/*
 * Collects a new user's name, mobile, email, pincode and password, checks them in form order and
 * posts them to the server's register endpoint. On a successful reply, the returned apiKey and the
 * entered details are saved in shared preferences, the account is marked unverified and the splash
 * screen is started, which then finds the apiKey. Otherwise the server's message or a network
 * error is shown.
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

public class RegisterActivity extends AppCompatActivity implements IWebService {
    EditText input_name, input_email, input_mobile, input_pincode, input_password;
    TextInputLayout input_layout_name, input_layout_mobile, input_layout_email, input_layout_pincode, input_layout_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        input_name = (EditText) findViewById(R.id.input_name);
        input_mobile = (EditText) findViewById(R.id.input_mobile);
        input_email = (EditText) findViewById(R.id.input_email);
        input_pincode = (EditText) findViewById(R.id.input_pincode);
        input_password = (EditText) findViewById(R.id.input_password);

        input_layout_name = (TextInputLayout) findViewById(R.id.input_layout_name);
        input_layout_mobile = (TextInputLayout) findViewById(R.id.input_layout_mobile);
        input_layout_email = (TextInputLayout) findViewById(R.id.input_layout_email);
        input_layout_pincode = (TextInputLayout) findViewById(R.id.input_layout_pincode);
        input_layout_password = (TextInputLayout) findViewById(R.id.input_layout_password);
        Button btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });
    }

    /**
     * Each check ends the submit at the first failing field, so one tap reports a problem with
     * only one field, going from name down to password.
     */
    private void submitForm() {
        if (!Validations.validateEmpty(this, input_name, input_layout_name, "Enter your name"))
            return;
        if (!Validations.validatePhone(this, input_mobile, input_layout_mobile, "Enter your mobile number"))
            return;
        if (!Validations.validateEmail(this, input_email, input_layout_email, "Enter your email id"))
            return;
        if (!Validations.validatePincode(this, input_pincode, input_layout_pincode, "Enter your pincode"))
            return;
        if (!Validations.validateEmpty(this, input_password, input_layout_password, "Enter your password"))
            return;
        AppController.hideKeyboard(this);

        // The form values are sent exactly as typed, under the keys name, mobile, email, pincode
        // and password.
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", input_name.getText().toString());
        params.put("mobile", input_mobile.getText().toString());
        params.put("email", input_email.getText().toString());
        params.put("pincode", input_pincode.getText().toString());
        params.put("password", input_password.getText().toString());

        // No headers are sent, since the apiKey only comes back in the reply.
        HashMap<String, String> headers = new HashMap<>();
        // The dialog shown here is hidden again in both processResponse and processErrorResponse.
        Communicate.progressDialog(this, "show");
        WebService.makeWebServiceCall(this, AppController.serverUrl + "register", headers, params, "register");
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        Communicate.progressDialog(this, "hide");
        try {
            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("error")) {
                // Email, mobile and name are read from the form, not from the reply, so the fields
                // must still hold what was submitted.
                SharedPref.SetValueInSharedPreference(this, "apiKey", obj.getString("apiKey"));
                SharedPref.SetValueInSharedPreference(this, "email", input_email.getText().toString());
                SharedPref.SetValueInSharedPreference(this, "mobile", input_mobile.getText().toString());
                SharedPref.SetValueInSharedPreference(this, "name", input_name.getText().toString());
                // "no" marks the new account as not yet verified.
                SharedPref.SetValueInSharedPreference(this, "isVerified", "no");
                startActivity(new Intent(this, SpllashActivity.class));
            } else {
                Communicate.showToast(this, obj.getString("message"));
            }
        } catch (Throwable e) {
            // Any failure lands here, including a reply that is not JSON or lacks "error" or
            // "apiKey".
            Communicate.showToast(this, "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String response) {
        Communicate.progressDialog(this, "hide");
        // The error text passed in by WebService is shown unchanged.
        Communicate.showToast(this, response);
    }
}
