/*
 * Holds the cart as bound from JSON: its line items, coupon, server totals and shipping and
 * payment flags, plus the chosen payment method and shipping rate. Line items are always reached
 * through getLineItems, which replaces a null list with an empty one, so the sums and the request
 * builder never meet null. getCartSessionJSON turns the lines, the coupon and the checkout details
 * into the cart request body.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Jackson binds the annotated fields only, so getters add no extra JSON keys. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ShoppingCart implements Serializable {

    @JsonProperty("line_items")
    List<CartLineItem> mLineItems = new ArrayList<>();

    @JsonProperty("coupon_code")
    String mCouponCode;

    @JsonProperty("subtotal")
    double mSubtotal;

    /**
     * The server's value; calcDiscount does not read it and adds up the lines instead.
     */
    @JsonProperty("discount")
    double mDiscount;

    @JsonProperty("cart_content_total")
    double mCartContentTotal;

    @JsonProperty("needs_shipping")
    boolean mNeedsShipping;

    @JsonProperty("needs_payment")
    boolean mNeedsPayment;

    @JsonProperty("selected_payment_method")
    PaymentMethod mSelectedPaymentMethod;

    @JsonProperty("selected_shipping_rate")
    String mSelectedShippingRate;

    public List<CartLineItem> getLineItems() {
        // Stores the new empty list in the field, so items a caller adds to the returned list are
        // kept.
        if (mLineItems == null) {
            mLineItems = new ArrayList<>();
        }
        return mLineItems;
    }

    public String getCouponCode() {
        return mCouponCode;
    }

    public void setCouponCode(String couponCode) {
        mCouponCode = couponCode;
    }

    public double getSubtotal() {
        return mSubtotal;
    }

    public double getDiscount() {
        return mDiscount;
    }

    public double getCartContentTotal() {
        return mCartContentTotal;
    }

    public boolean isNeedsShipping() {
        return mNeedsShipping;
    }

    public boolean isNeedsPayment() {
        return mNeedsPayment;
    }

    public void setSelectedPaymentMethod(PaymentMethod selectedPaymentMethod) {
        mSelectedPaymentMethod = selectedPaymentMethod;
    }

    public void setSelectedShippingRate(String selectedShippingRate) {
        mSelectedShippingRate = selectedShippingRate;
    }

    /** Sum of the lines' sale discounts. */
    public double calcDiscount() {
        double discount = 0;
        // An empty cart gives 0.
        for (CartLineItem lineItem : getLineItems()) {
            discount += lineItem.calcDiscount();
        }
        return discount;
    }

    /**
     * Adds the quantities of every line with this product id, across its variations. For example,
     * lines of 2 and 3 for the same product give 5.
     */
    public int getProductQuantity(int productId) {
        int quantity = 0;
        for (CartLineItem lineItem : getLineItems()) {
            if (lineItem.getProductId() == productId) {
                quantity += lineItem.getQuantity();
            }
        }
        return quantity;
    }

    /** The cart request body; null arguments and absent values are left out. */
    public JSONObject getCartSessionJSON(Integer customerId, JSONObject billingAddress, JSONObject shippingAddress, String customerNote) {
        try {
            JSONObject json = new JSONObject();
            // putOpt skips null, so a null customer id sends no customer_id key.
            json.putOpt("customer_id", customerId);
            JSONArray lines = new JSONArray();
            for (CartLineItem lineItem : getLineItems()) {
                // The variation and custom field maps become nested objects, and a null map leaves
                // its key out.
                lines.put(new JSONObject()
                        .put("product_id", lineItem.getProductId())
                        .put("variation_id", lineItem.getVariationId())
                        .put("quantity", lineItem.getQuantity())
                        .putOpt("variation", lineItem.getVariation() == null ? null : new JSONObject(lineItem.getVariation()))
                        .putOpt("custom_fields", lineItem.getCustomFields() == null ? null : new JSONObject(lineItem.getCustomFields())));
            }
            json.put("line_items", lines);
            json.putOpt("coupon_code", mCouponCode);
            // checkout is always present; it is an empty object when all three arguments are null.
            json.put("checkout", new JSONObject()
                    .putOpt("billing", billingAddress)
                    .putOpt("shipping", shippingAddress)
                    .putOpt("customer_note", customerNote));
            return json;
        } catch (JSONException e) {
            // Rethrown unchecked, so callers need not catch JSONException.
            throw new IllegalStateException(e);
        }
    }
}
