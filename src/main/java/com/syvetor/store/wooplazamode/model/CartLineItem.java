/*
 * Models one cart line as sent to and received from the store. The line holds product and
 * variation ids, quantity, chosen attributes, custom fields, the embedded product, extra item data
 * and the server-computed totals. BaseCartActivity matches lines by product id and getVariationId
 * and treats quantity 0 as removal.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jackson binds the annotated fields only, so getters add no extra JSON keys. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class CartLineItem implements Serializable {

    @JsonProperty("product_id")
    int mProductId;

    /**
     * Boxed so a cart without a variation can leave it null; getVariationId reads that as 0.
     */
    @JsonProperty("variation_id")
    Integer mVariationId;

    /**
     * Zero or less makes BaseCartActivity drop the line or skip adding it.
     */
    @JsonProperty("quantity")
    int mQuantity;

    /**
     * Attribute slug to chosen option slug, the same shape as a variation's attributes.
     */
    @JsonProperty("variation")
    Map<String, String> mVariation;

    @JsonProperty("custom_fields")
    Map<String, String> mCustomFields;

    @JsonProperty("product")
    Product mProduct;

    /**
     * Starts empty, but JSON can set it to null; getItemData replaces that with an empty list.
     */
    @JsonProperty("item_data")
    List<CartLineItemItemData> mItemData = new ArrayList<>();

    @JsonProperty("line_subtotal")
    double mLineSubtotal;

    @JsonProperty("line_total")
    double mLineTotal;

    public int getProductId() {
        return mProductId;
    }

    public void setProductId(int productId) {
        mProductId = productId;
    }

    /** 0 when no variation is set. */
    public Integer getVariationId() {
        return mVariationId == null ? 0 : mVariationId;
    }

    public void setVariationId(Integer variationId) {
        mVariationId = variationId;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    public Map<String, String> getVariation() {
        return mVariation;
    }

    public void setVariation(Map<String, String> variation) {
        mVariation = variation;
    }

    public Map<String, String> getCustomFields() {
        return mCustomFields;
    }

    public void setCustomFields(Map<String, String> customFields) {
        mCustomFields = customFields;
    }

    public Product getProduct() {
        return mProduct;
    }

    public List<CartLineItemItemData> getItemData() {
        if (mItemData == null) {
            mItemData = new ArrayList<>();
        }
        return mItemData;
    }

    public double getLineSubtotal() {
        return mLineSubtotal;
    }

    public double getLineTotal() {
        return mLineTotal;
    }

    /** Sale discount of the whole line: the product's discount amount times the quantity. */
    public double calcDiscount() {
        // A missing product gives 0; otherwise a discount of 2000 with quantity 3 gives 6000.
        return mProduct == null ? 0 : mProduct.getDiscountAmount() * mQuantity;
    }
}
