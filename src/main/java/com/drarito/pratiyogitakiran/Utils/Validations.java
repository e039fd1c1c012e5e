/*
 * Checks text typed into form fields and reports each result on the field's TextInputLayout. Each
 * public validate method trims the field's text. On failure it shows the given message, moves
 * focus to the field and forces the soft keyboard visible. On success it turns the error display
 * off. The format helpers supply the field rules: Android's email and phone patterns, and
 * six-digit checks for pin and verification codes. The validate methods return true only when the
 * check passes, so a form can combine their results before submitting.
 */
package com.drarito.pratiyogitakiran.Utils;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class Validations {
    public static boolean validateEmpty(Activity activity, EditText textInput, TextInputLayout textInputLayout, String msg) {
        if (textInput.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(msg);
            requestFocus(activity,textInput);
            return false;
        } else {
            // Turning error display off clears any message left by an earlier failed check, along
            // with the space it used.
            textInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    public static boolean validateEmail(Activity activity,  EditText textInput, TextInputLayout textInputLayout, String msg) {
        String email = textInput.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            textInputLayout.setError(msg);
            requestFocus(activity,textInput);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    public static boolean validatePhone(Activity activity, EditText textInput, TextInputLayout textInputLayout, String msg) {
        String phone = textInput.getText().toString().trim();

        if (phone.isEmpty() || !isValidMobile(phone)) {
            textInputLayout.setError(msg);
            requestFocus(activity,textInput);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    public static boolean validatePincode(Activity activity, EditText textInput, TextInputLayout textInputLayout, String msg) {
        String zip = textInput.getText().toString().trim();

        if (zip.isEmpty() || !isValidZipCode(zip)) {
            textInputLayout.setError(msg);
            requestFocus(activity,textInput);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    public static boolean validateVerificationCode(Activity activity, EditText textInput, TextInputLayout textInputLayout, String msg) {
        String code = textInput.getText().toString().trim();

        if (code.isEmpty() || !isValidVCode(code)) {
            textInputLayout.setError(msg);
            requestFocus(activity,textInput);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
       }

        return true;
    }

    public static boolean validatePassword(Activity activity, EditText textInput, TextInputLayout textInputLayout, String msg) {
        if (textInput.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(msg);
            requestFocus(activity,textInput);
            return false;
         } else {
            textInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    private static boolean isValidEmail(String email) {
        // Callers here always pass a trimmed, non-null string, so this guard only matters for
        // other callers.
        if(email == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static boolean isValidMobile(String phone) {
        // The length is checked before the pattern. A number such as "+919876543210" has 13
        // characters and fails here, even though Patterns.PHONE alone would accept it.
        if(phone.length() != 10)
            return false;

        return Patterns.PHONE.matcher(phone).matches();
    }

    public static boolean isValidZipCode(String zip) {
        // String.matches needs the whole string to match, so this accepts exactly six digits. For
        // example, "560001" passes, while "56001" and "5600012" fail.
        String regex = "^\\d{6}";
        return zip.matches(regex);
    }

    public static boolean isValidVCode(String code) {
        String regex = "^\\d{6}";
        return code.matches(regex);
    }

    private static void requestFocus(Activity activity, View view) {
        // requestFocus returns false when the view cannot take focus. In that case the keyboard
        // mode is left unchanged.
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
