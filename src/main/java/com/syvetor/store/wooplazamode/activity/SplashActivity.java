/*
 * Launcher screen that fetches the shop options and stores them on the application before deciding
 * where to go. Load and parse errors, or an offline device, leave the screen showing a message
 * with the spinner hidden. Once options are stored, an unavailable app stops on a message.
 * Otherwise a product from a notification opens the buy dialog on top of this screen, which as a
 * BaseCartActivity hosts it. A post opens the blog screen, and anything else opens the cart; both
 * of those finish the splash.
 */
package com.syvetor.store.wooplazamode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvetor.store.wooplazamode.R;
import com.syvetor.store.wooplazamode.fragment.BuyBtnDialog.BuyBtnDialog;
import com.syvetor.store.wooplazamode.interfaces.NetworkListeners;
import com.syvetor.store.wooplazamode.model.BlogPost;
import com.syvetor.store.wooplazamode.model.Product;
import com.syvetor.store.wooplazamode.model.ShopOptionsV2;
import com.syvetor.store.wooplazamode.utils.HttpUrlBuilder;
import com.syvetor.store.wooplazamode.utils.NetworkRequests;

import java.io.IOException;

import org.json.JSONException;
import org.parceler.Parcels;

/**
 * Launcher: loads the shop options, honours the licence answer, then opens what a notification
 * carried (a product in the buy dialog, a post) or the cart.
 */
public class SplashActivity extends BaseCartActivity {

    private static final String TAG = "SplashActivity";
    /**
     * The product travels wrapped with Parceler under this key, and the post as a Serializable
     * under EXTRA_POST.
     */
    public static final String EXTRA_PRODUCT = "product";
    public static final String EXTRA_POST = "post";

    TextView mMessageView;

    public static Intent newNotificationIntent(Context context, Product product) {
        return new Intent(context, SplashActivity.class).putExtra(EXTRA_PRODUCT, Parcels.wrap(product));
    }

    public static Intent newNotificationIntent(Context context, BlogPost post) {
        return new Intent(context, SplashActivity.class).putExtra(EXTRA_POST, post);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mMessageView = (TextView) findViewById(R.id.splash_message);

        String url = HttpUrlBuilder.getSyvetorUrlBuilder()
                .appendPath("options")
                .appendQueryParameter("locale", mDefaultLang)
                .build().toString();
        NetworkRequests.getRequest(this, url, true, new NetworkListeners() {
            @Override
            public void onResponse(String response, String tag) throws IOException, JSONException {
                try {
                    // Options must be stored before onOptionsLoaded runs, because the availability
                    // check reads them from the application.
                    mAppContainer.setShopOptions(mObjectMapper.readValue(response, ShopOptionsV2.class));
                } catch (IOException e) {
                    showMessage(getString(R.string.splash_load_error));
                    // The message is shown first, then the parse error is rethrown to
                    // NetworkRequests, and navigation is skipped.
                    throw e;
                }
                onOptionsLoaded();
            }

            @Override
            public void onError(VolleyError volleyError, String tag) {
                showMessage(getString(R.string.splash_load_error));
            }

            @Override
            public void onOffline(String tag) {
                showMessage(getString(R.string.splash_offline));
            }
        }, TAG);
    }

    private void showMessage(String message) {
        // Hides the spinner so the message is all the user sees.
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        mMessageView.setText(message);
    }

    private void onOptionsLoaded() {
        // With the app unavailable, the screen stays on this message and nothing else opens.
        if (!mAppContainer.isAppIsAvailable()) {
            showMessage(getString(R.string.app_not_available));
            return;
        }
        Intent intent = getIntent();
        // When both extras are present, the product wins.
        if (intent.hasExtra(EXTRA_PRODUCT)) {
            Product product = Parcels.unwrap(intent.getParcelableExtra(EXTRA_PRODUCT));
            // The splash stays open under the dialog, so it is not finished here.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            BuyBtnDialog.Companion.newInstance(product).show(getSupportFragmentManager(), "buy");
        } else if (intent.hasExtra(EXTRA_POST)) {
            startActivity(BlogActivityNew.Companion.newIntent(this, (BlogPost) intent.getSerializableExtra(EXTRA_POST)));
            finish();
        } else {
            startActivity(new Intent(this, CartActivity.class));
            finish();
        }
    }
}
