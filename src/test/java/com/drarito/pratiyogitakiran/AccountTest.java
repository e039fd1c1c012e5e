/*
 * Robolectric tests that drive the register, login and forgot-password screens through their
 * fields and buttons. They check the error on each input layout, the toasts, the stored
 * preferences and the next activity started. Where a test reaches the server, it calls
 * StandIn.waitFor with a condition before asserting. The login and forgot-password tests create
 * their user beforehand with StandIn.post, so only the screen under test is driven through its
 * form.
 */
package com.drarito.pratiyogitakiran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.drarito.pratiyogitakiran.Utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 4: register, log in, forgot password; and the form validations they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /**
     * Sets the text as typing would. The activity reads it only when its button is clicked.
     */
    private static void fill(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Returns null when the layout shows no error, which is how a field that passed is checked.
     */
    private static CharSequence error(Activity activity, int layout) {
        return ((TextInputLayout) activity.findViewById(layout)).getError();
    }

    private static String nextActivity(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row give the
        // first and then the second activity started. It throws a NullPointerException when
        // nothing was started or the intent has no component.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void registerStoresTheUserAndRefusesATakenMobile() throws Exception {
        // The first registration below must succeed and the second, with this same mobile, must be
        // refused, so the number must not already be registered.
        String mobile = StandIn.newMobile();
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        fill(activity, R.id.input_name, "Ravi");
        fill(activity, R.id.input_mobile, mobile);
        fill(activity, R.id.input_email, mobile + "@mail.in");
        fill(activity, R.id.input_pincode, "110001");
        fill(activity, R.id.input_password, "secret");
        activity.findViewById(R.id.btn_register).performClick();
        // The apiKey stays "ND" until the registration reply has been stored, so this waits for
        // the request to finish.
        StandIn.waitFor(() -> !SharedPref.getValueFromSharedPreference(activity, "apiKey").equals("ND"));
        assertEquals(mobile, SharedPref.getValueFromSharedPreference(activity, "mobile"));
        // A new account is stored as not yet verified.
        assertEquals("no", SharedPref.getValueFromSharedPreference(activity, "isVerified"));
        assertEquals(SpllashActivity.class.getName(), nextActivity(activity));

        // Only the email changes, so the refusal can come only from the mobile already being in
        // use.
        fill(activity, R.id.input_email, "other" + mobile + "@mail.in");
        activity.findViewById(R.id.btn_register).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already registered"));
    }

    @Test
    public void registerValidatesEachFieldInTurn() {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        // With every field empty, only the first field, name, is reported. Each later step fills
        // one more field to reach the next check.
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals("Enter your name", error(activity, R.id.input_layout_name));

        fill(activity, R.id.input_name, "Ravi");
        // Both values fail: one has five digits, and the other has ten characters including
        // letters. The value doubles as the assertion message, to show which one failed.
        for (String mobile : new String[]{"98765", "98765abcde"}) {
            fill(activity, R.id.input_mobile, mobile);
            activity.findViewById(R.id.btn_register).performClick();
            assertEquals(mobile, "Enter your mobile number", error(activity, R.id.input_layout_mobile));
        }
        fill(activity, R.id.input_mobile, "9876543210");
        fill(activity, R.id.input_email, "ravi@");
        activity.findViewById(R.id.btn_register).performClick();
        // Once a field passes, its earlier error is cleared on the next click.
        assertNull(error(activity, R.id.input_layout_mobile));
        assertEquals("Enter your email id", error(activity, R.id.input_layout_email));

        fill(activity, R.id.input_email, "ravi@mail.in");
        // Five digits are refused; the six-digit value below is accepted.
        fill(activity, R.id.input_pincode, "11000");
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals("Enter your pincode", error(activity, R.id.input_layout_pincode));
        fill(activity, R.id.input_pincode, "110001");
        // A password of spaces alone counts as no password.
        fill(activity, R.id.input_password, "   ");
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals("Enter your password", error(activity, R.id.input_layout_password));
        // None of the failing submissions started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginStoresTheUserAndShowsAWrongPassword() throws Exception {
        String mobile = StandIn.newMobile();
        // Creates the account directly rather than through the form, so this test drives only the
        // login screen.
        StandIn.post("register", null, "name", "Meera", "mobile", mobile, "email", mobile + "@mail.in",
                "pincode", "110001", "password", "secret");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // The wrong-password attempt uses the email and the successful one uses the mobile, which
        // shows that both are accepted as the username.
        fill(activity, R.id.input_username, mobile + "@mail.in");
        fill(activity, R.id.input_password, "wrong");
        activity.findViewById(R.id.btn_login).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong mobile / email or password", ShadowToast.getTextOfLatestToast());

        fill(activity, R.id.input_username, mobile);
        fill(activity, R.id.input_password, "secret");
        activity.findViewById(R.id.btn_login).performClick();
        StandIn.waitFor(() -> !SharedPref.getValueFromSharedPreference(activity, "apiKey").equals("ND"));
        // Name and email come from the stored account, since the form held only the mobile.
        assertEquals("Meera", SharedPref.getValueFromSharedPreference(activity, "name"));
        assertEquals(mobile + "@mail.in", SharedPref.getValueFromSharedPreference(activity, "email"));
        assertEquals(SpllashActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void loginValidatesAMobileOrAnEmailAndLinksToTheOtherForms() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // All digits but fewer than ten gets the mobile error. Letters without an @ get the
        // combined mobile-or-email message.
        fill(activity, R.id.input_username, "98765");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter your mobile number", error(activity, R.id.input_layout_username));
        fill(activity, R.id.input_username, "meera");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter your mobile number or email id", error(activity, R.id.input_layout_username));
        fill(activity, R.id.input_username, "meera@mail.in");
        activity.findViewById(R.id.btn_login).performClick();
        // A valid email passes, so the check moves on to the missing password.
        assertEquals("Enter your password", error(activity, R.id.input_layout_password));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Both links start their screens straight away with no server call, so no wait is needed,
        // and the two nextActivity calls take the intents in order.
        activity.findViewById(R.id.link_register).performClick();
        assertEquals(RegisterActivity.class.getName(), nextActivity(activity));
        activity.findViewById(R.id.link_forgot).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void forgotPasswordTellsWhereTheResetWentOrThatNoUserMatches() throws Exception {
        String mobile = StandIn.newMobile();
        StandIn.post("register", null, "name", "Meera", "mobile", mobile, "email", mobile + "@mail.in",
                "pincode", "110001", "password", "secret");
        ForgotPasswordActivity activity = Robolectric.setupActivity(ForgotPasswordActivity.class);
        // An empty field is caught before any request is made.
        activity.findViewById(R.id.btn_forgot).performClick();
        assertEquals("Enter mobile / email", error(activity, R.id.input_layout_username));

        fill(activity, R.id.input_username, "nobody@mail.in");
        activity.findViewById(R.id.btn_forgot).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // For an unknown user a toast appears and the screen stays open.
        assertEquals("No user with this mobile / email", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        fill(activity, R.id.input_username, mobile);
        activity.findViewById(R.id.btn_forgot).performClick();
        // The toast names the email that the reset went to, found from the mobile. The toast from
        // the previous step is still non-null, so the condition waits for this particular text.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast().contains(mobile + "@mail.in"));
        // After a successful reset, the user is sent to the login screen.
        assertEquals(LoginActivity.class.getName(), nextActivity(activity));
    }
}
