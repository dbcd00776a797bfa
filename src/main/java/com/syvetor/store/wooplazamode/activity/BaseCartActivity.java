/*
 * Adds, replaces or removes one line in the shared cart and then posts the whole cart to the
 * store's cart endpoint. The change is applied locally first. A JSON snapshot taken before the
 * change lets fail() put the old cart back if the store rejects the request, cannot be reached or
 * the device is offline. On success the server's cart replaces the local one and is synced to the
 * cache. The user is then either sent to the cart screen or shown a snackbar.
 */
package com.syvetor.store.wooplazamode.activity;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.util.Log;

import com.android.volley.VolleyError;
import com.syvetor.store.wooplazamode.R;
import com.syvetor.store.wooplazamode.interfaces.NetworkListeners;
import com.syvetor.store.wooplazamode.model.CartLineItem;
import com.syvetor.store.wooplazamode.model.ShoppingCart;
import com.syvetor.store.wooplazamode.utils.HttpUrlBuilder;
import com.syvetor.store.wooplazamode.utils.NetworkRequests;
import com.syvetor.store.wooplazamode.utils.Saied.CustomSnackbar;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen that can host the buy dialog: it puts the chosen line into the shared cart and has the
 * store check it.
 */
public class BaseCartActivity extends CustomActivity {

    private static final String TAG = "BaseCartActivity";
    /**
     * Generic failure text, used whenever no readable server error can be extracted.
     */
    private static final String ADD_FAILED = "افزودن به سبد خرید انجام نشد";

    public void submitAddProductToCart(CartLineItem line) {
        final String oldCart;
        try {
            // If the snapshot cannot be written, the method returns before touching the cart or
            // sending anything.
            oldCart = mObjectMapper.writeValueAsString(mAppContainer.getShoppingCart());
        } catch (JsonProcessingException e) {
            Log.e(TAG, e.getMessage(), e);
            return;
        }
        // The line of the same product and variation is replaced (quantity 0 drops it).
        List<CartLineItem> lines = mAppContainer.getShoppingCart().getLineItems();
        int index = -1;
        for (int i = 0; i < lines.size(); i++) {
            // getVariationId maps a missing variation to 0, so two lines of the same product
            // without variations count as the same line.
            int variationId = lines.get(i).getVariationId();
            int newVariationId = line.getVariationId();
            if (lines.get(i).getProductId() == line.getProductId() && variationId == newVariationId) {
                index = i;
                break;
            }
        }
        // Example: the cart holds product 5, variation 0, quantity 2. A new line for product 5
        // with quantity 3 replaces it, and quantity 0 removes it. A line for product 6 with
        // quantity 0 that is not in the cart changes nothing, yet the cart is still posted.
        if (index >= 0 && line.getQuantity() > 0) {
            lines.set(index, line);
        } else if (index >= 0) {
            lines.remove(index);
        } else if (line.getQuantity() > 0) {
            lines.add(line);
        }

        // Guests have no customer, so the id stays null.
        Integer customerId = null;
        if (mAppContainer.getCustomer() != null) {
            customerId = mAppContainer.getCustomer().getId();
        }
        JSONObject jsonObject = mAppContainer.getShoppingCart().getCartSessionJSON(customerId, null, null, null);
        // The payload is sent without its checkout key, so only the cart contents go to the cart
        // endpoint.
        jsonObject.remove("checkout");
        String url = HttpUrlBuilder.getSyvetorUrlBuilder()
                .appendPath("cart")
                .appendQueryParameter("locale", mDefaultLang)
                .build().toString();
        mProgressDialog.show();
        NetworkRequests.postRequest(mActivity, url, jsonObject, true, new NetworkListeners() {
            @Override
            public void onResponse(String response, String tag) throws IOException, JSONException {
                mProgressDialog.dismiss();
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("success")) {
                    // The server's cart, with its totals, replaces the locally edited one before
                    // it is cached.
                    mAppContainer.setShoppingCart(mObjectMapper.readValue(jsonObject.getString("data"), ShoppingCart.class));
                    mAppContainer.syncShoppingCartWithCache();
                    String message = getString(R.string.added_to_cart);
                    if (mAppContainer.isCartRedirectAfterAdd()) {
                        // The message travels as the snack_message extra so the cart screen can
                        // show it.
                        startActivity(new Intent(mActivity, CartActivity.class).putExtra("snack_message", message));
                    } else {
                        CustomSnackbar.INSTANCE.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // An answer without success=true is treated like an error, and the local
                    // change is rolled back.
                    fail(oldCart, errorOf(response));
                }
            }

            @Override
            public void onError(VolleyError error, String tag) {
                mProgressDialog.dismiss();
                // The server's error body is used only when a response with data arrived; timeouts
                // and similar errors get the generic text.
                fail(oldCart, error.networkResponse != null && error.networkResponse.data != null
                        ? errorOf(new String(error.networkResponse.data)) : ADD_FAILED);
            }

            @Override
            public void onOffline(String tag) {
                // Rolls back the local change exactly as a server rejection does.
                fail(oldCart, "دسترسی به شبکه وجود ندارد");
            }
        }, TAG);
    }

    /**
     * The server's data.error without its HTML, or a generic message.
     */
    private String errorOf(String body) {
        try {
            // A body that is not JSON or lacks a data object throws JSONException and falls
            // through to the generic text; a missing error key gives null and does the same.
            String html = new JSONObject(body).getJSONObject("data").optString("error", null);
            if (html != null) {
                // Html.fromHtml strips tags and decodes entities, so a body of
                // {"data":{"error":"<b>Out of stock</b> "}} yields "Out of stock".
                return Html.fromHtml(html).toString().trim();
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return ADD_FAILED;
    }

    private void fail(String oldCart, String message) {
        try {
            // Restores the cart as it was before submitAddProductToCart changed it; if that JSON
            // cannot be read back, the error is only logged.
            mAppContainer.setShoppingCart(mObjectMapper.readValue(oldCart, ShoppingCart.class));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        CustomSnackbar.INSTANCE.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }
}
