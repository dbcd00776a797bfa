/*
 * Logs in and resets passwords through LoginRegisterActivity, against a stub server whose data
 * turns on the custom_register_fields plugin for the whole class. Each test builds a fresh
 * activity with open and fills the inputs with type and signIn. It then either polls until the
 * activity finishes with RESULT_OK and a session for user 5, or checks the toast and the field
 * errors left on the form. The last test drives the forgot-password dialog, found through
 * ShadowDialog.
 */
package com.syvetor.store.wooplazamode.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syvetor.store.wooplazamode.R;
import com.syvetor.store.wooplazamode.StubStoreTest;
import com.syvetor.store.wooplazamode.activity.LoginRegisterActivity;
import com.syvetor.store.wooplazamode.model.ShopOptionsV2;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login and forgot password through LoginRegisterActivity against the stub store. */
public class LoginFragmentTest extends StubStoreTest {
    /**
     * The server's message for bad credentials, compared exactly with the toast.
     */
    private static final String BAD_LOGIN = "نام کاربری یا رمز عبور اشتباه است.";
    /**
     * The server's options node, captured during startup for the one test that installs shop
     * options.
     */
    private static JsonNode sOptions;

    @BeforeClass
    public static void start() throws Exception {
        // Plugin on for the class; without shop options the fragment keeps its default fields.
        startServer(data -> {
            // with() returns the existing plugins object or creates one, so the flag is set either
            // way.
            data.with("plugins").put("custom_register_fields", true);
            sOptions = data.get("options");
        });
    }

    private static LoginRegisterActivity open() {
        // setup() resumes the activity, so its fragment's views exist before the lookups.
        return Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void signIn(Activity a, String user, String password) {
        type(a, R.id.emailInput, user);
        type(a, R.id.passwordInput, password);
        // No looper idle follows the click; results that depend on the server are polled for with
        // await.
        a.findViewById(R.id.signInButton).performClick();
    }

    private static void assertLoggedIn(LoginRegisterActivity a) throws Exception {
        // Finishing is the success signal. The result code, the user_id preference, the customer
        // JSON and the app's customer must then all agree on id 5.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(5, session().getInt("user_id", -1));
        JSONObject customer = app().getUserSession().getCustomerJson();
        assertEquals(5, customer.getInt("id"));
        assertEquals(5, (int) app().getCustomer().getId());
    }

    private static SharedPreferences session() {
        return app().getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    private static String error(Activity a, int layoutId) {
        CharSequence e = ((TextInputLayout) a.findViewById(layoutId)).getError();
        // null when the layout shows no error.
        return e == null ? null : e.toString();
    }

    @Test
    public void logsInWithUsernameAndWithEmail() throws Exception {
        LoginRegisterActivity a = open();
        // By default the login field is a text input of email type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) a.findViewById(R.id.emailInput)).getInputType());
        signIn(a, "ali", "secret123");
        assertLoggedIn(a);

        // Clears the stored session and the app's customer so the second login starts logged out;
        // commit() writes before returning.
        session().edit().clear().commit();
        app().setCustomer(null);
        LoginRegisterActivity b = open();
        signIn(b, "ali@example.com", "secret123");
        assertLoggedIn(b);
    }

    @Test
    public void wrongPasswordShowsServerErrorAndEmptyFieldsAreRequired() {
        LoginRegisterActivity a = open();
        signIn(a, "ali", "wrong");
        // The form is hidden as soon as the request goes out, and comes back with the spinner gone
        // once the error toast arrives.
        assertEquals(View.GONE, a.findViewById(R.id.loginForm).getVisibility());
        await(() -> BAD_LOGIN.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginForm).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
        assertFalse(a.isFinishing());
        assertFalse(app().getUserSession().userIsLoggedIn());

        // The required message is the field's label, a space and is_required.
        String required = " " + a.getString(R.string.is_required);
        signIn(a, "", "secret123");
        assertEquals(a.getString(R.string.username_or_email) + required, error(a, R.id.emailInputLayout));
        signIn(a, "ali", "");
        // A valid username clears the error the empty one left on that field.
        assertNull(error(a, R.id.emailInputLayout));
        assertEquals(a.getString(R.string.password) + required, error(a, R.id.passwordInputLayout));
        // No request went out: the form never gave way to the spinner.
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginForm).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void customMobileFieldIsCheckedInPersian() throws Exception {
        // Polls until the app reports the plugin is on, which it does not know when the test
        // starts.
        await(app()::isHasCustomRegisterFields);
        // A mapper that skips unknown properties; a default ObjectMapper would fail on any field
        // ShopOptionsV2 does not declare.
        app().setShopOptions(new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .treeToValue(sOptions, ShopOptionsV2.class));
        // A fresh String, as the language comes back from the preferences file (not the literal).
        app().setDefaultLang(new String("fa"));
        LoginRegisterActivity a = open();
        assertEquals("شماره موبایل", ((TextInputLayout) a.findViewById(R.id.emailInputLayout)).getHint().toString());

        // Mobile rules, checked in order: "021..." fails the 09 prefix, then "091212345", at 9
        // digits, fails the 11-digit length; neither sends a request.
        signIn(a, "02112345678", "secret123");
        assertEquals(a.getString(R.string.cell_phone_start_with_09), error(a, R.id.emailInputLayout));
        signIn(a, "091212345", "secret123");
        assertEquals(a.getString(R.string.cell_phone_should_be_11_digits), error(a, R.id.emailInputLayout));
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginForm).getVisibility());

        signIn(a, "09121234567", "secret123");
        assertLoggedIn(a);
        // The customer JSON keeps the number without its leading 0.
        assertEquals("9121234567", app().getUserSession().getCustomerJson().getString("mobile"));
    }

    @Test
    public void forgotPasswordDialogSendsResetOrShowsError() {
        LoginRegisterActivity a = open();
        a.findViewById(R.id.forgotPasswordButton).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        EditText email = d.findViewById(R.id.emailInput);

        // With the input empty, a toast asks for the value and nothing is sent.
        d.findViewById(R.id.btn_save).performClick();
        assertEquals("لطفا نام کاربری یا ایمیل خود را وارد کنید", ShadowToast.getTextOfLatestToast());

        email.setText("nobody@example.com");
        d.findViewById(R.id.btn_save).performClick();
        // The progress bar shows while the request runs; after the not-found toast the overlay is
        // hidden and the dialog stays open.
        assertEquals(View.VISIBLE, d.findViewById(R.id.progressBar).getVisibility());
        await(() -> "کاربری با این نام کاربری یا ایمیل پیدا نشد.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        assertEquals(View.GONE, d.findViewById(R.id.overLay).getVisibility());

        email.setText("ali@example.com");
        d.findViewById(R.id.btn_save).performClick();
        // A known account closes the dialog, and the activity confirms with a snackbar.
        await(() -> !d.isShowing());
        await(() -> a.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("ایمیل بازیابی رمز عبور برای شما ارسال شد",
                ((TextView) a.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }
}
