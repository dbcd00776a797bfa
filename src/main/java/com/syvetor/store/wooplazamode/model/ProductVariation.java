/*
 * Holds one product variation bound from JSON. Prices are nullable Doubles and sale dates are
 * nullable epoch seconds. Both sale methods turn the seconds into milliseconds, either to compare
 * with the clock or to build a Calendar in the store's time zone.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductVariation implements Serializable {

    @JsonProperty("id")
    int mId;

    @JsonProperty("price")
    Double mPrice;

    @JsonProperty("regular_price")
    Double mRegularPrice;

    @JsonProperty("sale_price")
    Double mSalePrice;

    @JsonProperty("purchaseable")
    boolean mPurchaseable;

    @JsonProperty("in_stock")
    boolean mInStock;

    @JsonProperty("on_sale")
    boolean mOnSale;

    /** Seconds since the epoch, like Product's. */
    @JsonProperty("_sale_price_dates_from")
    Long mSalePriceDatesFrom;

    /**
     * Also in epoch seconds; getSalePriceEndDate treats null, 0 or a negative value as having no
     * end.
     */
    @JsonProperty("_sale_price_dates_to")
    Long mSalePriceDatesTo;

    @JsonProperty("attributes")
    List<ProductVariationAttribute> mAttributes;

    public int getId() {
        return mId;
    }

    public Double getPrice() {
        return mPrice;
    }

    public Double getRegularPrice() {
        return mRegularPrice;
    }

    public boolean isPurchaseable() {
        return mPurchaseable;
    }

    public boolean isInStock() {
        return mInStock;
    }

    public boolean isOnSale() {
        return mOnSale;
    }

    public List<ProductVariationAttribute> getAttributes() {
        return mAttributes;
    }

    public Calendar getSalePriceEndDate(String storeTimezone) {
        // A non-positive end returns null rather than a date at the epoch.
        if (mSalePriceDatesTo == null || mSalePriceDatesTo <= 0) {
            return null;
        }
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone(storeTimezone));
        // Converts seconds to milliseconds, so 3600 becomes 3600000. The Long is multiplied as a
        // long, so this does not overflow int range.
        date.setTimeInMillis(mSalePriceDatesTo * 1000);
        return date;
    }

    /** As Product's non-variable branch: a scheduled sale needs both dates and 0 < sale < regular. */
    public ProductOnSalesPeriodStatus getProductOnSalesPeriodStatus(String storeTimezone) {
        if (mSalePriceDatesFrom == null || mSalePriceDatesTo == null || mSalePrice == null || mRegularPrice == null
                || mSalePrice <= 0.0 || mSalePrice >= mRegularPrice) {
            return ProductOnSalesPeriodStatus.NOT_ON_SALE;
        }
        // Once the prices and dates pass, the on_sale flag decides without consulting the clock.
        if (mOnSale) {
            return ProductOnSalesPeriodStatus.ON_SALE;
        }
        long now = System.currentTimeMillis();
        // For example, an end of 1000 seconds is 1000000 ms, which is earlier than now, so the
        // result is EXPIRED.
        if (mSalePriceDatesTo > 0 && mSalePriceDatesTo * 1000 < now) {
            return ProductOnSalesPeriodStatus.EXPIRED;
        }
        // A start still in the future gives SOON. A past start with the flag off and the end not
        // yet passed falls back to NOT_ON_SALE.
        return mSalePriceDatesFrom * 1000 > now ? ProductOnSalesPeriodStatus.SOON : ProductOnSalesPeriodStatus.NOT_ON_SALE;
    }
}
