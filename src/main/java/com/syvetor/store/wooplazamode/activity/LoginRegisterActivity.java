/*
 * Hosts the login fragment and closes with RESULT_OK once a customer has logged in or registered.
 */
package com.syvetor.store.wooplazamode.activity;

import android.os.Bundle;

import com.syvetor.store.wooplazamode.R;
import com.syvetor.store.wooplazamode.fragment.LoginFragment;

/**
 * Hosts the login page; finishes with RESULT_OK once a customer has logged in.
 */
public class LoginRegisterActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new LoginFragment())
                    .commit();
        }
    }

    /**
     * Called by the hosted fragment on success; the launching screen receives RESULT_OK.
     */
    public void onLoginOrRegisterSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
