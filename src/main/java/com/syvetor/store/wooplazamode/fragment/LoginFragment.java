/*
 * Runs the sign-in screen and its forgot-password dialog. onCreate works out the language, the
 * user session, the push-service id, and the username and password labels and input type from the
 * app container's custom login fields; onViewCreated applies them to the form and wires the
 * sign-in button, the keyboard action and the forgot-password button. attemptLogin checks the
 * inputs, then posts them with the push-service id to the login endpoint. On success it fetches
 * the customer record by the returned user id, stores it in the UserSession and AppContainer, and
 * hands control to the hosting LoginRegisterActivity. Network errors, offline calls and rejected
 * logins go through showError, which hides the spinner shown by showProgress.
 */
package com.syvetor.store.wooplazamode.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvetor.store.wooplazamode.AppContainer;
import com.syvetor.store.wooplazamode.R;
import com.syvetor.store.wooplazamode.UserSession;
import com.syvetor.store.wooplazamode.activity.LoginRegisterActivity;
import com.syvetor.store.wooplazamode.interfaces.NetworkListeners;
import com.syvetor.store.wooplazamode.model.Customer;
import com.syvetor.store.wooplazamode.model.LoginField;
import com.syvetor.store.wooplazamode.utils.HttpUrlBuilder;
import com.syvetor.store.wooplazamode.utils.NetworkRequests;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.florent37.viewanimator.ViewAnimator;
import com.onesignal.OneSignal;
import com.rey.material.widget.ProgressView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    /**
     * Used as the log tag and also passed to NetworkRequests as the tag of every request made
     * here.
     */
    private static final String TAG = LoginFragment.class.getSimpleName();

    AppContainer mAppContainer;

    /**
     * Container language, or "fa" when the container has none. It is sent as the locale query
     * parameter on every request and decides whether the custom typefaces are applied.
     */
    String mDefaultLang;

    UserSession mUserSession;

    View mLoginForm;
    ProgressBar mProgressBar;
    TextInputLayout mEmailInputLayout;
    TextInputLayout mPasswordInputLayout;
    EditText mEmailInput;
    EditText mPasswordInput;
    View mForgotPasswordButton;
    Button mSignInButton;

    /**
     * Built once in onCreate and reused to read the customer JSON into a Customer and to write it
     * back out.
     */
    protected ObjectMapper mObjectMapper;

    /**
     * Filled in asynchronously by the push-service callback, so it can still be null when
     * attemptLogin runs; attemptLogin then replaces it with an empty string.
     */
    String mOneSignalUserId;

    /**
     * Hint texts for the two input layouts. They default to string resources and can be replaced
     * by custom login field titles in onCreate.
     */
    String mUsernameLabel;
    String mPasswordLabel;
    int mUsernameInputType;
    /**
     * Raw type string of the username field. The value "mobile" turns on validateMobile in
     * attemptLogin, while mUsernameInputType holds the keyboard flags derived from the same
     * string.
     */
    String mUsernameType;

    /**
     * Latest forgot-password dialog, null until the dialog is first opened. The reset request's
     * success callback dismisses whatever this references.
     */
    AlertDialog mForgotPasswordDialog = null;

    /**
     * Resolves all non-view state before onViewCreated reads it: language, session, mapper, labels
     * and username input type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the application object to be an AppContainer; any other Application
        // class throws ClassCastException here.
        mAppContainer = (AppContainer) getActivity().getApplication();
        mDefaultLang = mAppContainer.getDefaultLang();
        // With this fallback, the later mDefaultLang.equals("fa") checks never run on null.
        if (null == mDefaultLang) {
            mDefaultLang = "fa";
        }
        mUserSession = mAppContainer.getUserSession();

        // The id arrives through a callback rather than as a return value. Only a non-null userId
        // overwrites the field, so an earlier value is never cleared.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                if (userId != null) {
                    mOneSignalUserId = userId;
                }
            }
        });

        mObjectMapper = new ObjectMapper();
        // Fields in the server JSON that Customer does not map are ignored instead of making
        // readValue throw.
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // Defaults used when no custom login fields are configured, or when none of them matches
        // the names below.
        mUsernameLabel = getString(R.string.username_or_email);
        mPasswordLabel = getString(R.string.password);
        mUsernameInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        mUsernameType = "email";
        // Custom fields apply only when the container flag is set and the shop options hold a
        // non-empty list; the null checks stop the chained getters from failing.
        if (mAppContainer.isHasCustomRegisterFields() && mAppContainer.getShopOptions() != null && mAppContainer.getShopOptions().getCustomLoginFields() != null && mAppContainer.getShopOptions().getCustomLoginFields().size() > 0) {
            for (LoginField loginField : mAppContainer.getShopOptions().getCustomLoginFields()) {
                // Entries are matched by name. A later entry with the same name overwrites an
                // earlier one, and unknown names are skipped. Switching on a null name throws
                // NullPointerException.
                switch (loginField.getName()) {
                    case "username_login":
                        mUsernameLabel = loginField.getTitle();
                        // For example, type "number" gives TYPE_CLASS_NUMBER. Type "mobile" falls
                        // to the text default in getInputType, but mUsernameType still becomes
                        // "mobile", which turns on the mobile checks.
                        mUsernameInputType = getInputType(loginField.getType());
                        mUsernameType = loginField.getType();
                        break;
                    case "password_login":
                        mPasswordLabel = loginField.getTitle();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These view references exist only after this method runs, which is why setUserVisibleHint
        // null-checks mEmailInput.
        mLoginForm = view.findViewById(R.id.loginForm);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mEmailInputLayout = (TextInputLayout) view.findViewById(R.id.emailInputLayout);
        mPasswordInputLayout = (TextInputLayout) view.findViewById(R.id.passwordInputLayout);
        mEmailInput = (EditText) view.findViewById(R.id.emailInput);
        mPasswordInput = (EditText) view.findViewById(R.id.passwordInput);
        mSignInButton = (Button) view.findViewById(R.id.signInButton);
        mForgotPasswordButton = view.findViewById(R.id.forgotPasswordButton);

        // Set fonts
        if (mDefaultLang.equals("fa")) {
            // The custom typeface is applied only when the language is "fa"; other languages keep
            // the layout's fonts.
            mEmailInputLayout.setTypeface(mAppContainer.getIranSansBoldTypeFace());
            mPasswordInputLayout.setTypeface(mAppContainer.getIranSansBoldTypeFace());
            mEmailInputLayout.setTypeface(mAppContainer.getIranSansBoldTypeFace());
            mSignInButton.setTypeface(mAppContainer.getIranSansBoldTypeFace());
        }

        // Set text and hints
        mEmailInput.setInputType(mUsernameInputType);
        // The labels were resolved in onCreate, so custom field titles show up here as floating
        // hints.
        mEmailInputLayout.setHint(mUsernameLabel);
        mPasswordInputLayout.setHint(mPasswordLabel);

        // Set listeners
        mPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // A hardware Enter key (keyEvent is non-null) or the keyboard's DONE action
                // submits the form. Returning true consumes the event, and any other action
                // returns false so default handling still runs.
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // The button and the keyboard action share attemptLogin, so both go through the same
        // validation and request.
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openForgotPasswordDialog();
            }
        });
    }

    /**
     * Focuses the username field and asks for the soft keyboard each time the fragment becomes
     * visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onViewCreated has bound mEmailInput, and the null check
        // skips that case.
        if (isVisibleToUser && null != mEmailInput) {
            // Posting defers focusing and showing the keyboard to a later pass of the UI thread,
            // after pending layout of the field.
            mEmailInput.post(new Runnable() {
                @Override
                public void run() {
                    mEmailInput.setFocusableInTouchMode(true);
                    mEmailInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEmailInput, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Does the same focus and keyboard work as setUserVisibleHint on every resume. No null check
     * is needed because onResume runs after onViewCreated has bound the views.
     */
    @Override
    public void onResume() {
        super.onResume();

        mEmailInput.post(new Runnable() {
            @Override
            public void run() {
                mEmailInput.setFocusableInTouchMode(true);
                mEmailInput.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEmailInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void resetErrors() {
        mEmailInputLayout.setError(null);
        mPasswordInputLayout.setError(null);
    }

    private void disableAllInputs() {
        mEmailInput.setEnabled(false);
        mPasswordInput.setEnabled(false);
        mSignInButton.setEnabled(false);
    }

    private void enableAllInputs() {
        mEmailInput.setEnabled(true);
        mPasswordInput.setEnabled(true);
        mSignInButton.setEnabled(true);
    }

    /**
     * Returns an error message, or null when the number is accepted. Checks run only when the
     * container's own language is "fa"; it is read directly rather than through mDefaultLang, so a
     * null container language skips every check. For example, "09123456789" (11 digits) and
     * "9123456789" (10 digits) pass, "0912345" fails the length rule, and "8123456789" fails the
     * prefix rule.
     */
    @Nullable
    private String validateMobile(String mobile) {
        if ("fa".equals(mAppContainer.getDefaultLang()) && !mobile.startsWith("09") && !mobile.startsWith("9")) {
            return getString(R.string.cell_phone_start_with_09);

        } else if ("fa".equals(mAppContainer.getDefaultLang()) && mobile.startsWith("09") && mobile.length() != 11) {
            return getString(R.string.cell_phone_should_be_11_digits);

        } else if ("fa".equals(mAppContainer.getDefaultLang()) && mobile.startsWith("9") && mobile.length() != 10) {
            return getString(R.string.cell_phone_should_be_11_digits);

        }
        return null;
    }

    /**
     * Checks the username, then the mobile format, then the password. The first failure sets an
     * error on its layout, focuses that field and returns before any request. Once all checks
     * pass, it shows the spinner and posts the login.
     */
    private void attemptLogin() {
        // Reset errors.
        resetErrors();

        // Errors cleared by resetErrors just above mean that only this attempt's problems are
        // shown.
        String emailOrUsername = mEmailInput.getText().toString();
        String password = mPasswordInput.getText().toString();

        Log.d("Login", "User: " + emailOrUsername);

        // Check that a username was entered.
        if (TextUtils.isEmpty(emailOrUsername)) {
            mEmailInputLayout.setError(mUsernameLabel + " " + getString(R.string.is_required));
            mEmailInput.requestFocus();
            return;
        }

        // Mobile checks run only when a custom login field declared the type "mobile".
        if (mUsernameType.equals("mobile")) {
            String mobileError = validateMobile(emailOrUsername);
            if (mobileError != null) {
                mEmailInputLayout.setError(mobileError);
                mEmailInput.requestFocus();
                return;
            }
            // Dropping the leading zero makes both accepted forms send the same value:
            // "09123456789" becomes "9123456789".
            if (emailOrUsername.startsWith("09")) {
                emailOrUsername = emailOrUsername.substring(1);
            }
        }

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            mPasswordInputLayout.setError(mPasswordLabel + " " + getString(R.string.is_required));
            mPasswordInput.requestFocus();
            return;
        }

        // Show a progress spinner, and kick off a background task to
        // perform the user login attempt.
        showProgress(true);

        // Make a call to the server to login
        String url = HttpUrlBuilder.getSyvetorUrlBuilder()
                .appendPath("login")
                .appendQueryParameter("locale", mDefaultLang)
                .build().toString();
        // When no push-service id has arrived yet, an empty device_id is sent instead of null, and
        // the field keeps that empty string until a later callback replaces it.
        if (mOneSignalUserId == null) {
            mOneSignalUserId = "";
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", emailOrUsername);
        params.put("password", password);
        params.put("device_id", mOneSignalUserId);

        // From here on, control continues only in the listener callbacks. The container is used as
        // the request context, and TAG is the request tag.
        NetworkRequests.postRequest(mAppContainer, url, params, true, new NetworkListeners() {
            @Override
            public void onResponse(String response, String tag) throws IOException, JSONException {
                // The next line keeps only the text from the first "{" through the last "}", so
                // 'x{"success":true}\n' becomes '{"success":true}'. With no opening brace, indexOf
                // gives -1 and substring throws StringIndexOutOfBoundsException, which the catch
                // below turns into the fixed error message.
                try {
                    // Unwrap the json response
                    response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean yields false when "success" is missing or not a boolean, so such
                    // a response takes the failure branch.
                    boolean isSuccessful = jsonObject.optBoolean("success");
                    if (isSuccessful) {
                        // Succeeded

                        // Drill down
                        int userId = jsonObject.getJSONObject("data").getJSONObject("data").getInt("ID");
                        Log.d("Login", "userId: " + userId);
                        // The user id is stored before the customer fetch, so the session already
                        // holds it even if that fetch fails.
                        mUserSession.setUserId(userId);

                        // Second request: GET customers/{userId} with the same locale parameter.
                        String url = HttpUrlBuilder.getSyvetorUrlBuilder()
                                .appendPath("customers")
                                .appendPath(String.valueOf(userId))
                                .appendQueryParameter("locale", mDefaultLang)
                                .build().toString();
                        NetworkRequests.getRequest(mAppContainer, url, true, new NetworkListeners() {
                            @Override
                            public void onResponse(String response, String tag) throws IOException, JSONException {
                                try {
                                    response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                    JSONObject jsonObject = new JSONObject(response);
                                    jsonObject = jsonObject.getJSONObject("customer");
                                    // Reading into Customer and writing it back means the session
                                    // stores the Customer's own serialized form; server fields
                                    // that Customer does not map are dropped.
                                    Customer customer = mObjectMapper.readValue(jsonObject.toString(), Customer.class);
                                    Log.d("Customer", customer.toString());
                                    mUserSession.setCustomerJson(new JSONObject(mObjectMapper.writeValueAsString(customer)));
                                    // Both the session JSON and the container's Customer are set
                                    // before onLoginSuccess, so the activity sees a complete login
                                    // state.
                                    mAppContainer.setCustomer(customer);

                                    // Login is successful, do sth
                                    onLoginSuccess();
                                } catch (StringIndexOutOfBoundsException exception) {
                                    // Only the unwrapping failure is caught here; JSON errors
                                    // propagate through the declared throws.
                                    Log.e(TAG, exception.getMessage(), exception);
                                    showError("خطا در ورود! مجددا تلاش کنید");
                                }
                            }

                            @Override
                            public void onError(VolleyError error, String tag) {
                                // Errors from the customer fetch always show the fixed message;
                                // unlike the login onError below, the error body is not read.
                                showError("خطا در ورود! مجددا تلاش کنید");
                            }

                            @Override
                            public void onOffline(String tag) {
                                showError("خطا در ورود! مجددا تلاش کنید");
                            }
                        }, TAG);
                    } else {
                        // Failed
                        jsonObject = jsonObject.getJSONObject("data");
                        // Shows the server's data.error text when present, otherwise the fixed
                        // message. getJSONObject throws if "data" is missing.
                        showError(jsonObject.optString("error", "خطا در ورود! مجددا تلاش کنید"));
                    }
                } catch (StringIndexOutOfBoundsException exception) {
                    Log.e(TAG, exception.getMessage(), exception);
                    showError("خطا در ورود! مجددا تلاش کنید");
                }
            }

            @Override
            public void onError(VolleyError error, String tag) {
                // The fixed message stays unless the error body parses as JSON with a data.error
                // string.
                String errorMessage = "خطا در ورود! مجددا تلاش کنید";
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // The body bytes are decoded with the platform default charset.
                        String responseInString = new String(error.networkResponse.data);
                        JSONObject errorJson = new JSONObject(responseInString);
                        errorJson = errorJson.getJSONObject("data");
                        // getString throws JSONException when "error" is absent. The catch logs
                        // it, and errorMessage keeps the fallback.
                        errorMessage = errorJson.getString("error");
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                showError(errorMessage);
            }

            @Override
            public void onOffline(String tag) {
                showError("خطا در ورود! مجددا تلاش کنید");
            }
        }, TAG);
    }

    /**
     * Builds a new dialog on every call and stores it in mForgotPasswordDialog so the reset
     * callback can dismiss it. Opening it again replaces that reference.
     */
    private void openForgotPasswordDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // A null root is passed because the AlertDialog supplies the parent when the view is set
        // on the builder.
        final View dialogView = layoutInflater.inflate(R.layout.dialog_forgot_password, null);
        dialogBuilder.setView(dialogView);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setBackgroundColor(getResources().getColor(R.color.main_color));
        // Typefaces for the title and the input layout are swapped only when the language is "fa",
        // matching the login form.
        if (mDefaultLang.equals("fa")) {
            title.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            TextInputLayout emailInputLayout = (TextInputLayout) dialogView.findViewById(R.id.emailInputLayout);
            emailInputLayout.setTypeface(mAppContainer.getIranSansRegularTypeFace());
        }

        // Final so the save-button listener can read the entered login when it is tapped.
        final EditText emailInput = (EditText) dialogView.findViewById(R.id.emailInput);
        if (mDefaultLang.equals("fa")) {
            emailInput.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            AppCompatButton saveButton = (AppCompatButton) dialogView.findViewById(R.id.btn_save);
            saveButton.setTypeface(mAppContainer.getIranSansRegularTypeFace());
        }

        mForgotPasswordDialog = dialogBuilder.create();

        // The dialog is shown before the save listener is attached; both use the same dialogView,
        // so the listener still applies.
        mForgotPasswordDialog.show();

        // Each tap sets up the overlay, then either starts the reset request or shows a toast for
        // empty input.
        dialogView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Block clicks
                dialogView.findViewById(R.id.overLay).setOnClickListener(new View.OnClickListener() {
                    // An empty click handler makes the overlay consume taps, so while it is
                    // visible the dialog's inputs beneath it cannot be reached.
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                });

                // The input is trimmed first, so whitespace-only input counts as empty and gets
                // the toast instead of a request.
                if (!emailInput.getText().toString().trim().isEmpty()) {
                    // bringToFront lifts the overlay above the form before it fades in.
                    dialogView.findViewById(R.id.overLay).setVisibility(View.VISIBLE);
                    dialogView.findViewById(R.id.overLay).bringToFront();
                    // Fades the overlay from fully transparent to opaque over 800 ms.
                    ViewAnimator
                            .animate(dialogView.findViewById(R.id.overLay))
                            .alpha(0, 1)
                            .duration(800)
                            .start();
                    // The ProgressView is started and raised above the overlay so it stays visible
                    // during the request.
                    dialogView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    ((ProgressView) dialogView.findViewById(R.id.progressBar)).start();
                    dialogView.findViewById(R.id.progressBar).bringToFront();

                    String url = HttpUrlBuilder.getSyvetorUrlBuilder()
                            .appendPath("reset_password")
                            .appendQueryParameter("locale", mDefaultLang)
                            .build().toString();
                    Map<String, String> params = new HashMap<>();
                    // The same trimmed text checked above is sent as user_login.
                    params.put("user_login", emailInput.getText().toString().trim());

                    // Uses the fragment's context here, whereas the login requests pass the app
                    // container.
                    NetworkRequests.postRequest(getContext(), url, params, true, new NetworkListeners() {
                        @Override
                        public void onResponse(String response, String tag) throws IOException, JSONException {
                            try {
                                // Same brace unwrapping as the login response; a response with no
                                // "{" ends in onFail with the fixed message.
                                response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                JSONObject responseObject = new JSONObject(response);
                                // getBoolean throws JSONException when "success" is missing or not
                                // a boolean; this differs from optBoolean in the login flow and is
                                // not caught here.
                                boolean success = responseObject.getBoolean("success");
                                if (success) {
                                    onSuccess();
                                } else {
                                    JSONObject data = responseObject.getJSONObject("data");
                                    // Falls back to the fixed message when data has no "error"
                                    // string.
                                    String error = data.optString("error", "خطا! لطفا مجددا تلاش کنید");
                                    onFail(error);
                                }
                            } catch (StringIndexOutOfBoundsException e) {
                                Log.e(TAG, e.getMessage(), e);
                                onFail("خطا! لطفا مجددا تلاش کنید");
                            }
                        }

                        @Override
                        public void onError(VolleyError error, String tag) {
                            String errorMessage = "خطا! لطفا مجددا تلاش کنید";
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                try {
                                    String responseInString = new String(error.networkResponse.data);
                                    JSONObject errorJson = new JSONObject(responseInString);
                                    JSONObject data = errorJson.getJSONObject("data");
                                    // optString keeps the fixed message when "error" is absent; a
                                    // body that is not JSON or has no "data" is caught and logged
                                    // instead.
                                    errorMessage = data.optString("error", "خطا! لطفا مجددا تلاش کنید");
                                } catch (JSONException e) {
                                    Log.e(TAG, e.getMessage(), e);
                                }
                            }
                            onFail(errorMessage);
                        }

                        @Override
                        public void onOffline(String tag) {
                            onFail("خطا! لطفا مجددا تلاش کنید");
                        }

                        // Closes the dialog and shows a snackbar on the host activity's R.id.root
                        // view, which must exist in the activity layout.
                        private void onSuccess() {
                            mForgotPasswordDialog.dismiss();
                            Snackbar.make(
                                    getActivity().findViewById(R.id.root),
                                    "ایمیل بازیابی رمز عبور برای شما ارسال شد",
                                    Snackbar.LENGTH_LONG
                            ).show();
                        }

                        // Leaves the dialog open and removes the overlay and spinner, so the user
                        // can edit the input and tap save again.
                        private void onFail(String message) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            dialogView.findViewById(R.id.overLay).setVisibility(View.GONE);
                            dialogView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        }
                    }, TAG);
                } else {
                    // Hiding the overlay and spinner here undoes any state left by an earlier
                    // failed tap.
                    Toast.makeText(getActivity(), "لطفا نام کاربری یا ایمیل خود را وارد کنید", Toast.LENGTH_LONG).show();
                    dialogView.findViewById(R.id.overLay).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // On this branch the target visibility is set right away and again when each alpha
            // animation ends, so the final state holds even if the animation is cut short. For
            // example, show=true hides the form (alpha to 0) and shows the spinner (alpha to 1),
            // using the system's short animation duration.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
            mLoginForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressBar.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            // Without the animation APIs, the form and spinner simply swap visibility.
            mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Every error path here restores the form through showProgress(false) before showing the
     * toast, so the user can try again.
     */
    private void showError(String errorMessage) {
        Log.e(TAG, "Login Error: " + errorMessage);
        showProgress(false);
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * The cast requires the fragment to be hosted in a LoginRegisterActivity; any other host
     * throws ClassCastException.
     */
    private void onLoginSuccess() {
        ((LoginRegisterActivity) getActivity()).onLoginOrRegisterSuccess();
    }

    /**
     * Maps a custom field type to InputType flags, for example "phone" gives TYPE_CLASS_PHONE. Any
     * unknown type, "mobile" included, falls back to plain text, and a null type throws
     * NullPointerException in the switch.
     */
    private int getInputType(String type) {
        switch (type) {
            case "text":
                return InputType.TYPE_CLASS_TEXT;
            case "number":
                return InputType.TYPE_CLASS_NUMBER;
            case "email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "password":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case "phone":
                return InputType.TYPE_CLASS_PHONE;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

}
