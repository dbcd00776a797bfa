/*
 * Shows the payment method step of checkout as a toolbar screen on the layout it shares with the
 * shipping step.
 */
package com.syvetor.store.wooplazamode.activity;

import android.os.Bundle;

import com.syvetor.store.wooplazamode.R;

public class SelectPaymentMethodActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_step);
        setupToolbar(getString(R.string.select_payment_method));
    }
}
