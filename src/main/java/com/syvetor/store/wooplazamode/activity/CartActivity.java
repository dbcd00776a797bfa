/*
 * Shows the shared shopping cart from the app container and lets the user change quantities,
 * delete lines, apply or remove a coupon, and go on to checkout. Each change edits the container's
 * cart first and then calls loadCart. loadCart posts the cart as session JSON to the server,
 * stores and caches the server's reply as the new cart, and calls setupView. setupView redraws the
 * totals and coupon controls and refills mLineItems, which the nested adapter reads. The flag
 * mCartIsUpdating spans each request, and the quantity buttons ignore taps while it is raised.
 */
package com.syvetor.store.wooplazamode.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.syvetor.store.wooplazamode.AppContainer;
import com.syvetor.store.wooplazamode.CouponCodeApplyListener;
import com.syvetor.store.wooplazamode.R;
import com.syvetor.store.wooplazamode.interfaces.NetworkListeners;
import com.syvetor.store.wooplazamode.listener.CartLoadListener;
import com.syvetor.store.wooplazamode.model.CartLineItem;
import com.syvetor.store.wooplazamode.model.CartLineItemItemData;
import com.syvetor.store.wooplazamode.model.Coupon;
import com.syvetor.store.wooplazamode.model.Product;
import com.syvetor.store.wooplazamode.model.ShoppingCart;
import com.syvetor.store.wooplazamode.utils.HttpUrlBuilder;
import com.syvetor.store.wooplazamode.utils.NetworkRequests;
import com.syvetor.store.wooplazamode.utils.Saied.CustomSnackbar;
import com.syvetor.store.wooplazamode.utils.TouchEffect;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart screen. It relies on mAppContainer, mActivity, mObjectMapper, mNumberFormat,
 * mProgressDialog and mDefaultLang, which it does not declare, so they come from CustomActivity.
 */
public class CartActivity extends CustomActivity
        implements CouponCodeApplyListener {

    public static final String TAG = "CartActivity";

    /**
     * Set at the start of loadCart and cleared in each of its response, error and offline paths.
     * The decrement and increment handlers return at once while it is true, so only one quantity
     * request runs at a time.
     */
    boolean mCartIsUpdating;
    TextView mCartSubtotalAmountTextView;
    TextView mCartDiscountAmountTextView;
    TextView mCartCouponDiscountAmountTextView;
    TextView mCartTotalAmountTextView;
    /**
     * Backing list for the adapter. It is a separate list, but addAll puts the same CartLineItem
     * objects in it as the cart holds, so quantity edits on a row change the cart directly.
     * Deletions go to the cart's own list and reach this one only when setupView refills it.
     */
    List<CartLineItem> mLineItems;
    LineItemsAdapter mLineItemsAdapter;
    RecyclerView mLineItemsRecyclerView;
    View mBtnDone;
    EditText mCouponCodeEditText;
    Button mApplyCouponBtn;
    Button mRemoveCouponBtn;
    /**
     * One touch-effect instance shared by every CartActivity; it is attached to the done button
     * only.
     */
    public static final TouchEffect TOUCH = new TouchEffect();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        // Starts lowered so the quantity buttons respond until the first loadCart raises it.
        mCartIsUpdating = false;

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Created empty before the adapter is attached, so getItemCount returns 0 until the first
        // load fills the list.
        this.mLineItems = new ArrayList<>();

        Log.d(TAG, "mLineItems: " + mLineItems.toString());


        mCartSubtotalAmountTextView = (TextView) findViewById(R.id.cart_subtotal_amount);
        mCartDiscountAmountTextView = (TextView) findViewById(R.id.cart_discount_amount);
        mCartCouponDiscountAmountTextView = (TextView) findViewById(R.id.cart_coupon_discount_amount);
        mCartTotalAmountTextView = (TextView) findViewById(R.id.cart_total_amount);
        mCouponCodeEditText = (EditText) findViewById(R.id.coupon_code_edit_text);
        mApplyCouponBtn = (Button) findViewById(R.id.apply_coupon_btn);
        mRemoveCouponBtn = (Button) findViewById(R.id.remove_coupon_btn);
        // For the "fa" locale, the coupon field and both coupon buttons get the app container's
        // regular and bold typefaces.
        if (mDefaultLang.equals("fa")) {
            mCouponCodeEditText.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mApplyCouponBtn.setTypeface(mAppContainer.getIranSansBoldTypeFace());
            mRemoveCouponBtn.setTypeface(mAppContainer.getIranSansBoldTypeFace());
        }

        mLineItemsRecyclerView = (RecyclerView) findViewById(R.id.line_items_recycler_view);
        if (mLineItemsRecyclerView != null) {
            // Tells the RecyclerView that changes in the adapter's contents do not change its own
            // size.
            mLineItemsRecyclerView.setHasFixedSize(true);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLineItemsRecyclerView.setLayoutManager(layoutManager);
        mLineItemsAdapter = new LineItemsAdapter();
        mLineItemsRecyclerView.setAdapter(mLineItemsAdapter);

        mBtnDone = findViewById(R.id.btnDone);

        if (mBtnDone != null) {
            mBtnDone.setOnTouchListener(TOUCH);
        }

        // Clears the earlier shipping rate and payment method so checkout starts without old
        // choices. If the cart needs shipping, it opens the shipping screen; otherwise, if it
        // needs payment, it opens payment selection; if neither, it still opens the shipping
        // screen.
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the store is closed, a tap on the done button does nothing.
                if (mAppContainer.storeIsOpen()) {
                    mAppContainer.getShoppingCart().setSelectedPaymentMethod(null);
                    mAppContainer.getShoppingCart().setSelectedShippingRate(null);
                    if (mAppContainer.getShoppingCart().isNeedsShipping()) {
                        Intent intent = new Intent(mActivity, CheckoutShippingActivity.class);
                        startActivity(intent);
                    } else if (mAppContainer.getShoppingCart().isNeedsPayment()) {
                        Intent i = new Intent(mActivity, SelectPaymentMethodActivity.class);
                        startActivity(i);
                    } else {
                        Intent intent = new Intent(mActivity, CheckoutShippingActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        mApplyCouponBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only code is ignored. The trimmed code is written into the
                // cart before the request so that getCartSessionJSON includes it in the post.
                if (!mCouponCodeEditText.getText().toString().trim().isEmpty()) {
                    mAppContainer.getShoppingCart().setCouponCode(mCouponCodeEditText.getText().toString().trim());


                    Integer customerId = null;
                    if (mAppContainer.getCustomer() != null) {
                        customerId = mAppContainer.getCustomer().getId();
                    }
                    // A guest sends a null customer id. As in loadCart, the "checkout" key is
                    // dropped from the session JSON before the post.
                    JSONObject jsonObject = mAppContainer.getShoppingCart().getCartSessionJSON(customerId, null, null, null);
                    jsonObject.remove("checkout");
                    // Builds the cart/apply_coupon endpoint, with the current locale as a query
                    // parameter.
                    String url = HttpUrlBuilder.getSyvetorUrlBuilder()
                            .appendPath("cart")
                            .appendPath("apply_coupon")
                            .appendQueryParameter("locale", mDefaultLang)
                            .build().toString();

                    NetworkRequests.postRequest(mActivity,
                            url,
                            jsonObject,
                            true,
                            new NetworkListeners() {
                                // Shared by every failure path of the coupon request. The error
                                // string is read as HTML, and the dialog is laid out
                                // right-to-left.
                                private void onFail(String error) {
                                    // The refused code leaves the cart, so later reloads do not carry it.
                                    mAppContainer.getShoppingCart().setCouponCode(null);
                                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity)
                                            .title(R.string.error)
                                            .titleColor(ContextCompat.getColor(mActivity, R.color.defaultTextColor))
                                            .content(Html.fromHtml(error))
                                            .neutralText(R.string.ok)
                                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                    MaterialDialog dialog = builder.build();
                                    // Layout direction and typefaces can only be set on the built
                                    // dialog, so these steps come between build() and show().
                                    dialog.getView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                    dialog.getTitleView().setTypeface(mAppContainer.getIranSansBoldTypeFace());
                                    if (dialog.getContentView() != null) {
                                        dialog.getContentView().setTypeface(mAppContainer.getIranSansRegularTypeFace());
                                    }
                                    if (dialog.getActionButton(DialogAction.NEUTRAL) != null) {
                                        dialog.getActionButton(DialogAction.NEUTRAL).setTypeface(mAppContainer.getIranSansBoldTypeFace());
                                    }

                                    dialog.show();
                                }

                                @Override
                                public void onResponse(String response, String tag) throws IOException, JSONException {

                                    JSONObject jsonObject = new JSONObject(response);
                                    // When the coupon is accepted, the server's cart replaces the
                                    // local one and is cached. setupView then shows the code
                                    // locked in the field, with the remove button in place of
                                    // apply.
                                    if (jsonObject.optBoolean("success")) {
                                        mAppContainer.setShoppingCart(mObjectMapper.readValue(jsonObject.getString("data"), ShoppingCart.class));
                                        mAppContainer.syncShoppingCartWithCache();
                                        setupView();
                                    } else {
                                        // The refusal text comes from data.error, or the fixed
                                        // fallback when that key is missing. If the reply has no
                                        // "data" object, getJSONObject throws out of onResponse
                                        // and onFail is not reached.
                                        String error = jsonObject.getJSONObject("data").optString("error", "کوپن اعمال نشد");
                                        onFail(error);
                                    }
                                }

                                @Override
                                public void onError(VolleyError error, String tag) {
                                    String err = "کوپن اعمال نشد";
                                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                                        try {
                                            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                                            err = jsonObject.getJSONObject("data").optString("error", "کوپن اعمال نشد");
                                        } catch (JSONException e) {
                                            Log.e(TAG, e.getMessage(), e);
                                        }
                                    }
                                    onFail(err);
                                }

                                @Override
                                public void onOffline(String tag) {
                                    onFail("کوپن اعمال نشد");
                                }
                            },
                            TAG);

                }
            }
        });

        mRemoveCouponBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the code and reloads without a listener. The controls are reset at once,
                // without waiting for the reply; on success setupView puts them in the same state.
                mAppContainer.getShoppingCart().setCouponCode(null);
                loadCart(null);
                mRemoveCouponBtn.setVisibility(View.GONE);
                mApplyCouponBtn.setVisibility(View.VISIBLE);
                mCouponCodeEditText.setText(null);
                mCouponCodeEditText.setEnabled(true);
            }
        });

        // Another screen can pass a message in the "snack_message" extra; it is shown once as a
        // long snackbar.
        if (getIntent().hasExtra("snack_message")) {
            String snackMessage = getIntent().getStringExtra("snack_message");
            Snackbar snackbar = Snackbar.make(findViewById(R.id.root), snackMessage, Snackbar.LENGTH_LONG);
            snackbar.show();
        }

        this.setupPinnedMessage();

        // Loading state: only the progress bar shows until setupView picks either the empty text
        // or the items container.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        findViewById(R.id.cart_empty_text).setVisibility(View.GONE);
        findViewById(R.id.cart_items_container).setVisibility(View.GONE);

        // The first load passes no listener, so if the server rejects the cart the screen falls
        // back to an empty cart.
        loadCart(null);

    }

    /**
     * Posts the current cart to the server and, when the server accepts it, stores and caches its
     * reply as the cart and redraws the screen. Network errors and offline show a snackbar, free
     * the quantity buttons, close the progress dialog and leave the cart as it is.
     */
    private void loadCart(final CartLoadListener cartLoadListener) {
        // Raised before the request and lowered when any answer or failure arrives; the quantity
        // buttons stay inert until then.
        mCartIsUpdating = true;
        // Same cart endpoint as the coupon request but without the apply_coupon segment, localized
        // by query parameter.
        String url = HttpUrlBuilder.getSyvetorUrlBuilder()
                .appendPath("cart")
                .appendQueryParameter("locale", mDefaultLang)
                .build().toString();

        Integer customerId = null;
        if (mAppContainer.getCustomer() != null) {
            customerId = mAppContainer.getCustomer().getId();
        }
        // Built from the current container cart, so any edit made just before the call, such as a
        // new quantity, a deleted line or a cleared coupon, is what the server sees.
        JSONObject jsonObject = mAppContainer.getShoppingCart().getCartSessionJSON(customerId, null, null, null);
        jsonObject.remove("checkout");
        Log.d(TAG, "jsonObject.toString(): " + jsonObject.toString());
        NetworkRequests.postRequest(
                mActivity,
                url,
                jsonObject,
                true,
                new NetworkListeners() {
                    @Override
                    public void onResponse(String response, String tag) throws IOException, JSONException {

                        JSONObject jsonObject = new JSONObject(response);
                        // The server's cart fully replaces the local one. mLineItems and the
                        // adapter rows then point at the new line-item objects after setupView.
                        if (jsonObject.optBoolean("success")) {
                            ShoppingCart shoppingCart = mObjectMapper.readValue(jsonObject.getString("data"), ShoppingCart.class);

                            mAppContainer.setShoppingCart(shoppingCart);
                            mAppContainer.syncShoppingCartWithCache();

                            // The flag is lowered before setupView and the listener run, so the
                            // quantity buttons are live again when the rows are redrawn.
                            mCartIsUpdating = false;
                            setupView();

                            // The quantity handlers' onSuccess bodies are empty, because setupView
                            // has already redrawn the rows.
                            if (cartLoadListener != null) {
                                cartLoadListener.onSuccess();
                            }
                        } else {
                            // On rejection with a listener, the local cart is left unchanged so
                            // the listener can undo its edit. The HTML in data.error is turned
                            // into plain text; a missing key gives null, and the handlers then
                            // show no dialog. A missing "data" object is only logged, and onFail
                            // is not called.
                            mCartIsUpdating = false;
                            if (cartLoadListener != null) {
                                try {
                                    String html = jsonObject.getJSONObject("data").optString("error", null);
                                    cartLoadListener.onFail(html != null ? Html.fromHtml(html).toString() : null);
                                } catch (JSONException e) {
                                    Log.e(TAG, e.getMessage(), e);
                                }
                            } else {
                                // Server rejected the cart: fall back to an empty one
                                mAppContainer.setShoppingCart(new ShoppingCart());
                                mAppContainer.syncShoppingCartWithCache();
                                setupView();
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error, String tag) {
                        mCartIsUpdating = false;
                        // The listener is not called on network error or offline, so a quantity
                        // handler's restore of the old quantity does not run in these two paths.
                        mProgressDialog.dismiss();
                        CustomSnackbar.INSTANCE.make(findViewById(R.id.root), error.getMessage(), Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onOffline(String tag) {
                        mCartIsUpdating = false;
                        mProgressDialog.dismiss();
                        CustomSnackbar.INSTANCE.make(findViewById(R.id.root), "دسترسی به شبکه وجود ندارد", Snackbar.LENGTH_SHORT).show();
                    }
                },
                TAG);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs the inherited login check every time the screen comes back to the foreground.
        this.checkForLogin();
    }

    private void updateCartRootView() {
    }

    /**
     * Redraws everything from the container's current cart. It hides both the progress bar and the
     * progress dialog, so every load path that reaches it ends the loading state.
     */
    private void setupView() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        ShoppingCart shoppingCart = this.mAppContainer.getShoppingCart();
        // The total row shows getCartContentTotal as is.
        this.mCartTotalAmountTextView.setText(String.format("%s %s",
                mNumberFormat.format(shoppingCart.getCartContentTotal()),
                mAppContainer.getCurrencyString()));

        // The subtotal row adds calcDiscount back onto getSubtotal. For example, a subtotal of 90
        // with a calcDiscount of 10 shows 100, while the discount row shows 10.
        this.mCartSubtotalAmountTextView.setText(String.format("%s %s",
                mNumberFormat.format(shoppingCart.getSubtotal() + shoppingCart.calcDiscount()),
                mAppContainer.getCurrencyString()));

        // getDiscount fills the coupon-discount row and calcDiscount fills the other discount row.
        // Each row is hidden when its amount is not positive.
        if (shoppingCart.getDiscount() > 0) {
            findViewById(R.id.cart_coupon_discount_container).setVisibility(View.VISIBLE);
            this.mCartCouponDiscountAmountTextView.setText(String.format("%s %s",
                    mNumberFormat.format(shoppingCart.getDiscount()),
                    mAppContainer.getCurrencyString()));
        } else {
            findViewById(R.id.cart_coupon_discount_container).setVisibility(View.GONE);
        }

        if (shoppingCart.calcDiscount() > 0) {
            findViewById(R.id.cart_discount_container).setVisibility(View.VISIBLE);
            this.mCartDiscountAmountTextView.setText(String.format("%s %s",
                    mNumberFormat.format(shoppingCart.calcDiscount()),
                    mAppContainer.getCurrencyString()));
        } else {
            findViewById(R.id.cart_discount_container).setVisibility(View.GONE);
        }

        // The profit figure is the sum of both discounts. For example, a calcDiscount of 10 and a
        // getDiscount of 5 show 15.
        if (shoppingCart.getDiscount() > 0 || shoppingCart.calcDiscount() > 0) {
            findViewById(R.id.your_profit_container).setVisibility(View.VISIBLE);
            findViewById(R.id.total_container).setVisibility(View.VISIBLE);
            TextView yourProfitTV = (TextView) findViewById(R.id.yourProfitTV);
            yourProfitTV.setText(String.format("%s %s",
                    mNumberFormat.format(shoppingCart.calcDiscount() + shoppingCart.getDiscount()),
                    mAppContainer.getCurrencyString()));
        } else {
            findViewById(R.id.your_profit_container).setVisibility(View.GONE);
            // With no discount of either kind the total row is hidden along with the profit row;
            // the discount branch above shows both again.
            findViewById(R.id.total_container).setVisibility(View.GONE);
        }


        // A coupon on the cart locks the field with the code and offers only remove; with no
        // coupon, the field is cleared and editable and only apply is offered.
        if (shoppingCart.getCouponCode() != null) {
            this.mCouponCodeEditText.setText(shoppingCart.getCouponCode());
            this.mCouponCodeEditText.setEnabled(false);
            mApplyCouponBtn.setVisibility(View.GONE);
            mRemoveCouponBtn.setVisibility(View.VISIBLE);
        } else {
            mCouponCodeEditText.setText(null);
            mCouponCodeEditText.setEnabled(true);
            mApplyCouponBtn.setVisibility(View.VISIBLE);
            mRemoveCouponBtn.setVisibility(View.GONE);
        }

        // The list is refilled in the cart's order. This keeps adapter positions equal to indexes
        // in the cart's own list, which the delete handler relies on.
        mLineItems.clear();
        mLineItems.addAll(shoppingCart.getLineItems());
        mLineItemsAdapter.notifyDataSetChanged();

        // The coupon area needs both at least one line and coupons enabled in the app container.
        if (mLineItems.size() > 0 && mAppContainer.isCouponEnable()) {
            findViewById(R.id.coupon_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.coupon_container).setVisibility(View.GONE);
        }

        // Checkout cannot start from an empty cart.
        if (this.mLineItems.size() > 0) {
            this.mBtnDone.setEnabled(true);
        } else {
            this.mBtnDone.setEnabled(false);
        }

        if (mLineItems.size() > 0) {
            this.findViewById(R.id.cart_empty_text).setVisibility(View.GONE);
            this.findViewById(R.id.cart_items_container).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.cart_empty_text).setVisibility(View.VISIBLE);
            this.findViewById(R.id.cart_items_container).setVisibility(View.GONE);
        }
    }

    /**
     * Binds mLineItems to card rows. Each row's buttons change the cart, either by editing the
     * shared line-item object or by removing from the cart's list, and then call loadCart so the
     * server recomputes prices.
     */
    private class LineItemsAdapter extends RecyclerView.Adapter<LineItemsAdapter.LineItemViewHolder> {

        @Override
        public int getItemCount() {
            return mLineItems.size();
        }

        @Override
        public LineItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.line_item_card_item, parent, false);
            return new LineItemViewHolder(view);
        }

        /**
         * The value left in mTotalPrice depends on the branch. With a discount it is the line
         * subtotal plus calcDiscount, for example 80 + 20 shows 100, with 20 in the discount row.
         * Without a discount it is the line subtotal. mSubtotal always shows the line subtotal.
         */
        private void setLineItemPriceTexts(LineItemViewHolder holder, CartLineItem lineItem) {
            holder.mTotalPrice.setText(mNumberFormat.format(lineItem.getLineTotal()) + " " + mAppContainer.getCurrencyString());

            if (lineItem.calcDiscount() > 0) {
                holder.mDiscountContainer.setVisibility(View.VISIBLE);
                holder.mTotalPrice.setText(mNumberFormat.format(lineItem.getLineSubtotal() + lineItem.calcDiscount()) + " " + mAppContainer.getCurrencyString());
                holder.mDiscountAmount.setText(mNumberFormat.format((lineItem.calcDiscount())) + " " + mAppContainer.getCurrencyString());
            } else {
                holder.mDiscountContainer.setVisibility(View.GONE);
                holder.mTotalPrice.setText(mNumberFormat.format(lineItem.getLineSubtotal()) + " " + mAppContainer.getCurrencyString());
            }
            holder.mSubtotal.setText(mNumberFormat.format(lineItem.getLineSubtotal()) + " " + mAppContainer.getCurrencyString());
        }

        @Override
        public void onBindViewHolder(final LineItemViewHolder holder, int position) {
            final CartLineItem lineItem = mLineItems.get(position);

            final Product product = lineItem.getProduct();

            holder.mProductTitle.setText(product.getTitle());

            String featuredSrcUrl = product.getThumbnailImageUrl(mActivity);
            Log.d(TAG, "product.getFeaturedSrc(): " + featuredSrcUrl);
            if (featuredSrcUrl != null) {
                // Encode the URL but keep its structural characters intact
                String encodedUrl = Uri.encode(featuredSrcUrl, AppContainer.ALLOWED_URI_CHARS);
                Picasso.with(CartActivity.this).load(encodedUrl)
                        .into(holder.mProductImage);
            }

            int variationId = lineItem.getVariationId();
            if (variationId > 0) {
                holder.mLineItemVariations.setVisibility(View.VISIBLE);
                List<String> itemList = new ArrayList<String>();
                for (CartLineItemItemData iid : lineItem.getItemData()) {
                    itemList.add(iid.toString());
                }
                holder.mLineItemVariations.setText(TextUtils.join("\n", itemList));
            } else {
                holder.mLineItemVariations.setVisibility(View.GONE);
            }

            // This check sets the final state of the variations text: it is shown, one item-data
            // entry per line, whenever the item-data list is not empty, and hidden otherwise.
            if (lineItem.getItemData().size() > 0) {
                holder.mLineItemVariations.setVisibility(View.VISIBLE);
                List<String> itemList = new ArrayList<String>();
                for (CartLineItemItemData iid : lineItem.getItemData()) {
                    itemList.add(iid.toString());
                }
                holder.mLineItemVariations.setText(TextUtils.join("\n", itemList));
            } else {
                holder.mLineItemVariations.setVisibility(View.GONE);
            }

            setLineItemPriceTexts(holder, lineItem);


            // The position is read at click time, not at bind time, because earlier deletions can
            // shift rows. It indexes the cart's list, which matches mLineItems order. When the
            // last line goes, the coupon, shipping rate and payment method are cleared too. The
            // progress dialog shown here is dismissed by setupView or by loadCart's error paths.
            holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAppContainer.getShoppingCart().getLineItems().remove(holder.getAdapterPosition());
                    if (mAppContainer.getShoppingCart().getLineItems().size() == 0) {
                        mAppContainer.getShoppingCart().setCouponCode(null);
                        mAppContainer.getShoppingCart().setSelectedShippingRate(null);
                        mAppContainer.getShoppingCart().setSelectedPaymentMethod(null);
                    }
                    mProgressDialog.show();
                    loadCart(null);
                }
            });

            holder.mLineItemQuantityTxt.setText(mNumberFormat.format(lineItem.getQuantity()));
            // Products sold individually cannot change quantity here, so both buttons are hidden;
            // only delete remains.
            if(product.isSoldIndividually()) {
                holder.mIncQtyBtn.setVisibility(View.GONE);
                holder.mDecQtyBtn.setVisibility(View.GONE);
            }else {
                holder.mIncQtyBtn.setVisibility(View.VISIBLE);
                holder.mDecQtyBtn.setVisibility(View.VISIBLE);
            }
            // Recomputed on every bind, so a row at quantity 1 cannot be decremented.
            holder.mDecQtyBtn.setEnabled(lineItem.getQuantity() > 1);
            holder.mDecQtyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCartIsUpdating) {
                        return;
                    }

                    // The step is checked before any change, so a step that would go below 1
                    // leaves the row and the cart untouched and sends no request.
                    if (lineItem.getQuantity() - product.getStepCount() >= 1) {
                        final int oldQty = lineItem.getQuantity();
                        // Steps down by the product's step count, so a quantity of 5 with a step
                        // of 2 becomes 3; a step that would go below 1 does nothing, and the
                        // button is enabled only while the quantity is above 1.
                        int newQty = lineItem.getQuantity() - product.getStepCount();
                        // The quantity changes on screen and on the shared line item before the
                        // request, so the post carries the new quantity. The old value is kept for
                        // onFail to restore.
                        holder.mLineItemQuantityTxt.setText(mNumberFormat.format(newQty));
                        lineItem.setQuantity(newQty);
                        mCartIsUpdating = true;
                        loadCart(new CartLoadListener() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFail(String error) {
                                // The server refused the new quantity. The old one is put back on
                                // the same object, re-cached, and the screen redrawn. A dialog
                                // follows only when the server gave error text.
                                lineItem.setQuantity(oldQty);
                                mAppContainer.syncShoppingCartWithCache();
                                setupView();
                                if (error != null) {
                                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity)
                                            .title(R.string.error)
                                            .titleColor(ContextCompat.getColor(mActivity, R.color.defaultTextColor))
                                            .content(error)
                                            .neutralText(R.string.ok)
                                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                    MaterialDialog dialog = builder.build();
                                    dialog.getView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                    dialog.getTitleView().setTypeface(mAppContainer.getIranSansBoldTypeFace());
                                    if (dialog.getContentView() != null) {
                                        dialog.getContentView().setTypeface(mAppContainer.getIranSansRegularTypeFace());
                                    }
                                    if (dialog.getActionButton(DialogAction.NEUTRAL) != null) {
                                        dialog.getActionButton(DialogAction.NEUTRAL).setTypeface(mAppContainer.getIranSansBoldTypeFace());
                                    }

                                    dialog.show();
                                }
                            }
                        });
                    }
                }
            });


            // Adds one step. When the product manages stock and the result would exceed the stock
            // quantity, nothing changes and no request is sent. For example, quantity 4, step 2
            // and stock 5 give 6 > 5, so the tap is ignored. Without stock management there is no
            // upper limit here.
            holder.mIncQtyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCartIsUpdating) {
                        return;
                    }

                    final int oldQty = lineItem.getQuantity();

                    int newQty = lineItem.getQuantity() + product.getStepCount();
                    if (product.isManagingStock()) {
                        if (newQty > product.getStockQuantity()) {
                            mCartIsUpdating = false;
                            return;
                        }
                    }
                    // The same order as decrement: update the text and the shared line item, raise
                    // the flag, then post. onFail restores oldQty if the server refuses.
                    holder.mLineItemQuantityTxt.setText(mNumberFormat.format(newQty));
                    lineItem.setQuantity(newQty);
                    mCartIsUpdating = true;
                    loadCart(new CartLoadListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFail(String error) {
                            // Undoes the increment on the shared object and recaches before
                            // redrawing, so the screen and the stored cart agree again.
                            lineItem.setQuantity(oldQty);
                            mAppContainer.syncShoppingCartWithCache();
                            setupView();
                            if (error != null) {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity)
                                        .title(R.string.error)
                                        .titleColor(ContextCompat.getColor(mActivity, R.color.defaultTextColor))
                                        .content(error)
                                        .neutralText(R.string.ok)
                                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        });

                                MaterialDialog dialog = builder.build();
                                dialog.getView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                dialog.getTitleView().setTypeface(mAppContainer.getIranSansBoldTypeFace());
                                if (dialog.getContentView() != null) {
                                    dialog.getContentView().setTypeface(mAppContainer.getIranSansRegularTypeFace());
                                }
                                if (dialog.getActionButton(DialogAction.NEUTRAL) != null) {
                                    dialog.getActionButton(DialogAction.NEUTRAL).setTypeface(mAppContainer.getIranSansBoldTypeFace());
                                }

                                dialog.show();
                            }
                        }
                    });

                }
            });
        }

        /**
         * Holds the views of one card row, looked up once when the row is inflated and reused on
         * every bind.
         */
        public class LineItemViewHolder extends RecyclerView.ViewHolder {
            ImageView mProductImage;
            TextView mProductTitle;
            TextView mLineItemVariations;
            TextView mTotalPrice;
            View mDiscountContainer;
            TextView mDiscountAmount;
            TextView mSubtotal;
            View mDeleteBtn;
            ImageButton mDecQtyBtn;
            TextView mLineItemQuantityTxt;
            ImageButton mIncQtyBtn;

            public LineItemViewHolder(View itemView) {
                super(itemView);

                mProductImage = (ImageView) itemView.findViewById(R.id.product_image);
                mProductTitle = (TextView) itemView.findViewById(R.id.product_title);
                mLineItemVariations = (TextView) itemView.findViewById(R.id.line_item_variations);
                mTotalPrice = (TextView) itemView.findViewById(R.id.total_price);
                mDiscountContainer = itemView.findViewById(R.id.discount_container);
                mDiscountAmount = (TextView) itemView.findViewById(R.id.discount_amount);
                mSubtotal = (TextView) itemView.findViewById(R.id.subtotal);
                mDeleteBtn = itemView.findViewById(R.id.delete_btn);
                mDecQtyBtn = (ImageButton) itemView.findViewById(R.id.dec_qty_btn);
                mLineItemQuantityTxt = (TextView) itemView.findViewById(R.id.line_item_quantity_txt);
                mIncQtyBtn = (ImageButton) itemView.findViewById(R.id.inc_qty_btn);

            }
        }
    }

    @Override
    public void onApplyCouponSuccess(Coupon coupon) {

    }

    @Override
    public void onApplyCouponFail() {

    }

    @Override
    public void onApplyCouponInvalid(String error) {

    }
}
