/*
 * Sends the entered mobile number or email to the server's forgotPassword endpoint and reports the
 * server's reply. submitForm validates the field and shows a progress dialog before the request,
 * and whichever callback answers, processResponse or processErrorResponse, hides it first. On
 * success the user is taken to LoginActivity.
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
import com.drarito.pratiyogitakiran.Utils.Validations;
import com.drarito.pratiyogitakiran.Utils.WebService;
import com.drarito.pratiyogitakiran.controller.AppController;
import com.drarito.pratiyogitakiran.interfaces.IWebService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements IWebService{

    TextInputLayout input_layout_mobile_email;
    EditText input_mobile_email;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        input_mobile_email = (EditText) findViewById(R.id.input_username);
        input_layout_mobile_email = (TextInputLayout) findViewById(R.id.input_layout_username);

        Button btn_submit =(Button) findViewById(R.id.btn_forgot);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    private void submitForm() {
        // The request is sent only when validateEmpty returns true for the field; otherwise
        // nothing is sent and no dialog is shown.
        if(Validations.validateEmpty(this, input_mobile_email, input_layout_mobile_email, "Enter mobile / email")) {
            AppController.hideKeyboard(this);
            Map<String, String> params = new HashMap<String, String>();
            // Whatever was typed, number or email, is sent under the "mobile" key.
            params.put("mobile", input_mobile_email.getText().toString());

            // No Authorization header is added, unlike the category and language requests.
            HashMap<String, String> headers = new HashMap<>();
            Communicate.progressDialog(ForgotPasswordActivity.this, "show");
            WebService.makeWebServiceCall(this,
                    AppController.serverUrl + "forgotPassword",
                    headers, params, "forgotPassword");
        }
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {


        Communicate.progressDialog(this, "hide");

        try {
            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("error")) {
                Communicate.showToast(getApplicationContext(), obj.getString("message"));
                // LoginActivity is started without finishing this activity, so this screen stays
                // in the back stack.
                startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
            } else {
                Communicate.showToast(ForgotPasswordActivity.this, obj.getString("message"));
            }
        } catch (Throwable t) {
            Communicate.showToast(this, "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String response) {
        Communicate.progressDialog(this, "hide");
        Communicate.showToast(this, response);
    }
}
