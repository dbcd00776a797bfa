/*
 * Models a store product that is filled from JSON (unknown properties are ignored) and carried
 * between screens through the Parceler-generated wrapper. Besides plain accessors, it works out
 * the values the interface shows: price text and values, regular price, discount amount and
 * percent, sale start and end dates, and sale period status. For type "variable" these are taken
 * from mVariations; for other types they come from the product's own price fields.
 * generateVariations builds mVariationsOptions from mAttributes and mVariations.
 * findVariationByAttributes maps a user's selection back to one variation, using the same slug
 * normalisation: spaces become hyphens, text is lowercased, then URL-encoded.
 */
package com.syvetor.store.wooplazamode.model;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.syvetor.store.wooplazamode.AppContainer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.parceler.Parcel;

/**
 * Product object
 */


@JsonIgnoreProperties(ignoreUnknown = true)
@Parcel
public class Product implements Serializable {

    /**
     * Log tag used by every Log call in this class.
     */
    public static final String TAG = "Product";

    /**
     * Defaults to 1 and is replaced only when the JSON contains this key.
     */
    @JsonProperty("_syvetor_step_product_count_order")
    int stepCount = 1;

    /**
     * Has no setter; it is filled only from JSON or from a parcel, and may be null.
     */
    @JsonProperty("product_url")
    @Nullable
    String productUrl;

    @JsonProperty("attributes")
    List<ProductAttribute> mAttributes;

    @JsonProperty("average_rating")
    double mAverageRating;

    @JsonProperty("backordered")
    boolean mBackordered;

    @JsonProperty("backorder")
    String mBackorder;

    @JsonProperty("backorders_allowed")
    boolean mBackordersAllowed;

    @JsonProperty("button_text")
    String mButtonText;

    @JsonProperty("catalog_visibility")
    String mCatalogVisibility;

    @JsonProperty("categories")
    List<String> mCategories;

    @JsonProperty("category_ids")
    List<Integer> mCategoryIds;

    @JsonProperty("cross_sell_ids")
    List<Integer> mCrossSellIds;

    @JsonProperty("description")
    String mDescription;

    @JsonProperty("dimensions")
    ProductDimensions mDimensions;

    @JsonProperty("downloads")
    List<ProductDownloadFile> mDownloads;

    @JsonProperty("downloadable")
    boolean mDownloadable;

    @JsonProperty("featured")
    boolean mFeatured;

    @JsonProperty("featured_src")
    String mFeaturedSrc;

    /**
     * Each sized image field maps to a JSON key with a hyphen and a pixel-size suffix;
     * getThumbnailImageUrl chooses among them.
     */
    @JsonProperty("featured_src-1080")
    String mFeaturedSrc1080;

    @JsonProperty("featured_src-960")
    String mFeaturedSrc960;

    @JsonProperty("featured_src-512")
    String mFeaturedSrc512;

    @JsonProperty("featured_src-256")
    String mFeaturedSrc256;

    @JsonProperty("id")
    int mId;

    @JsonProperty("images")
    List<ProductImage> mImages;

    @JsonProperty("in_stock")
    boolean mInStock;

    @JsonProperty("managing_stock")
    boolean mManagingStock;

    @JsonProperty("on_sale")
    boolean mOnSale;

    @JsonProperty("permalink")
    String mPermalink;

    /**
     * Boxed so that a missing price stays null. Methods that unbox it, such as getDiscountAmount,
     * need a value to be present.
     */
    @JsonProperty("price")
    Double mPrice;

    @JsonProperty("price_html")
    String mPriceHtml;

    @JsonProperty("purchaseable")
    boolean mPurchaseable;

    @JsonProperty("rating_count")
    int mRatingCount;

    @JsonProperty("regular_price")
    Double mRegularPrice;

    /**
     * Has no JSON mapping; it is set only through setQtyInCart or restored from a parcel.
     */
    int mQtyInCart;

    @JsonProperty("sale_price")
    Double mSalePrice;

    @JsonProperty("related_ids")
    List<Integer> mRelatedIds;

    @JsonProperty("reviews_allowed")
    boolean mReviewsAllowed;

    @JsonProperty("short_description")
    String mShortDescription;

    @JsonProperty("sku")
    String mSku;

    @JsonProperty("stock_quantity")
    double mStockQuantity;

    @JsonProperty("tags")
    List<String> mTags;

    @JsonProperty("title")
    String mTitle;

    /**
     * Bound to the JSON key "total", not a key named after the field.
     */
    @JsonProperty("total")
    int mTotalSales;

    @JsonProperty("type")
    String mType;

    @JsonProperty("syvetor_video_post")
    String mSyvetorVideoPost;

    @JsonProperty("sold_individually")
    boolean mSoldIndividually;

    @JsonProperty("special_offer_remaining_time")
    int mSpecialOfferRemainingTime;

    /**
     * Holds seconds, not milliseconds: getSalePriceStartDate multiplies by 1000. A value of 0 or
     * null is treated as no date.
     */
    @JsonProperty("_sale_price_dates_from")
    Long mSalePriceDatesFrom;


    @JsonProperty("_sale_price_dates_to")
    Long mSalePriceDatesTo;

    @JsonProperty("upsell_ids")
    List<Integer> mUpsellIds;

    @JsonProperty("variations")
    List<ProductVariation> mVariations;

    /**
     * Starts empty and has no JSON mapping; generateVariations or setVariationsOptions fills it.
     */
    Map<String, Map<String, String>> mVariationsOptions = new HashMap<>();

    @JsonProperty("product_custom_fields")
    List<ProductCustomField> customFields;

    @JsonProperty("virtual")
    boolean mVirtual;

    @JsonProperty("visible")
    boolean mVisible;

    @JsonProperty("weight")
    String mWeight;

    @JsonProperty("custom_tabs")
    List<ProductCustomTab> mCustomTabs;

    public String getSyvetorVideoPost() {
        return this.mSyvetorVideoPost;
    }

    public void setSyvetorVideoPost(String syvetorVideoPost) {
        this.mSyvetorVideoPost = syvetorVideoPost;
    }

    public List<ProductCustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<ProductCustomField> customFields) {
        this.customFields = customFields;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public List<ProductAttribute> getAttributes() {
        return mAttributes;
    }

    public void setAttributes(List<ProductAttribute> mAttributes) {
        this.mAttributes = mAttributes;
    }

    public double getAverageRating() {
        return mAverageRating;
    }

    public void setAverageRating(double mAverageRating) {
        this.mAverageRating = mAverageRating;
    }

    public boolean isBackordered() {
        return mBackordered;
    }

    public void setBackorder(String backorder) {
        this.mBackorder = backorder;
    }


    public String getBackorder() {
        return this.mBackorder;
    }

    public void setBackordered(boolean mBackordered) {
        this.mBackordered = mBackordered;
    }

    public boolean isBackordersAllowed() {
        return mBackordersAllowed;
    }

    public void setBackordersAllowed(boolean mBackordersAllowed) {
        this.mBackordersAllowed = mBackordersAllowed;
    }

    @Nullable
    public String getButtonText() {
        return mButtonText;
    }

    public void setButtonText(String mButtonText) {
        this.mButtonText = mButtonText;
    }

    public String getCatalogVisibility() {
        return mCatalogVisibility;
    }

    public void setCatalogVisibility(String mCatalogVisibility) {
        this.mCatalogVisibility = mCatalogVisibility;
    }

    public boolean isDownloadable() {
        return mDownloadable;
    }

    public void setDownloadable(boolean mDownloadable) {
        this.mDownloadable = mDownloadable;
    }

    public List<String> getCategories() {
        return mCategories;
    }

    public void setCategories(List<String> mCategories) {
        this.mCategories = mCategories;
    }

    public List<Integer> getCrossSellIds() {
        return mCrossSellIds;
    }

    public void setCrossSellIds(List<Integer> mCrossSellIds) {
        this.mCrossSellIds = mCrossSellIds;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public ProductDimensions getDimensions() {
        return mDimensions;
    }

    public void setDimensions(ProductDimensions mDimensions) {
        this.mDimensions = mDimensions;
    }

    public boolean isFeatured() {
        return mFeatured;
    }

    public void setFeatured(boolean mFeatured) {
        this.mFeatured = mFeatured;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public List<ProductImage> getImages() {
        return mImages;
    }

    public void setImages(List<ProductImage> mImages) {
        this.mImages = mImages;
    }

    public boolean isInStock() {
        return mInStock;
    }

    public void setInStock(boolean mInStock) {
        this.mInStock = mInStock;
    }

    public boolean isOnSale() {
        return mOnSale;
    }

    public void setOnSale(boolean mOnSale) {
        this.mOnSale = mOnSale;
    }

    public Double getPrice() {
        return mPrice;
    }

    public void setPrice(Double mPrice) {
        this.mPrice = mPrice;
    }

    public String getPriceHtml() {
        return mPriceHtml;
    }

    public void setPriceHtml(String mPriceHtml) {
        this.mPriceHtml = mPriceHtml;
    }

    public boolean isPurchaseable() {
        return mPurchaseable;
    }

    public void setPurchaseable(boolean mPurchaseable) {
        this.mPurchaseable = mPurchaseable;
    }

    public int getRatingCount() {
        return mRatingCount;
    }

    public void setRatingCount(int mRatingCount) {
        this.mRatingCount = mRatingCount;
    }

    public Double getRegularPrice() {
        return mRegularPrice;
    }

    public void setRegularPrice(Double mRegularPrice) {
        this.mRegularPrice = mRegularPrice;
    }

    public List<Integer> getRelatedIds() {
        return mRelatedIds;
    }

    public void setRelatedIds(List<Integer> mRelatedIds) {
        this.mRelatedIds = mRelatedIds;
    }

    public boolean isReviewsAllowed() {
        return mReviewsAllowed;
    }

    public void setReviewsAllowed(boolean mReviewsAllowed) {
        this.mReviewsAllowed = mReviewsAllowed;
    }

    public Double getSalePrice() {
        return mSalePrice;
    }

    public void setSalePrice(Double mSalePrice) {
        this.mSalePrice = mSalePrice;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public void setShortDescription(String mShortDescription) {
        this.mShortDescription = mShortDescription;
    }

    public String getSku() {
        return mSku;
    }

    public void setSku(String mSku) {
        this.mSku = mSku;
    }

    public double getStockQuantity() {
        return mStockQuantity;
    }

    public void setStockQuantity(double mStockQuantity) {
        this.mStockQuantity = mStockQuantity;
    }

    public List<String> getTags() {
        return mTags;
    }

    public void setTags(List<String> mTags) {
        this.mTags = mTags;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public List<Integer> getUpsellIds() {
        return mUpsellIds;
    }

    public void setUpsellIds(List<Integer> mUpsellIds) {
        this.mUpsellIds = mUpsellIds;
    }

    public List<ProductVariation> getVariations() {
        return mVariations;
    }

    public void setVariations(List<ProductVariation> mVariations) {
        this.mVariations = mVariations;
    }

    public boolean isVirtual() {
        return mVirtual;
    }

    public void setVirtual(boolean mVirtual) {
        this.mVirtual = mVirtual;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean mVisible) {
        this.mVisible = mVisible;
    }

    public String getWeight() {
        return mWeight;
    }

    public void setWeight(String mWeight) {
        this.mWeight = mWeight;
    }

    /**
     * The stored URL is escaped with Uri.encode, leaving the characters in
     * AppContainer.ALLOWED_URI_CHARS unescaped. The other sized getters below do the same.
     */
    public String getFeaturedSrc() {
        return Uri.encode(mFeaturedSrc, AppContainer.ALLOWED_URI_CHARS);
    }

    public void setFeaturedSrc(String mFeaturedSrc) {
        this.mFeaturedSrc = mFeaturedSrc;
    }

    public List<Integer> getCategoryIds() {
        return mCategoryIds;
    }

    public void setCategoryIds(List<Integer> mCategoryIds) {
        this.mCategoryIds = mCategoryIds;
    }

    public String getPermalink() {
        return mPermalink;
    }

    public void setPermalink(String mPermalink) {
        this.mPermalink = mPermalink;
    }

    public List<ProductCustomTab> getCustomTabs() {
        return mCustomTabs;
    }

    public void setCustomTabs(List<ProductCustomTab> mCustomTabs) {
        this.mCustomTabs = mCustomTabs;
    }

    public List<ProductDownloadFile> getDownloads() {
        return mDownloads;
    }

    public void setDownloads(List<ProductDownloadFile> mDownloads) {
        this.mDownloads = mDownloads;
    }

    @Override
    public String toString() {
        // Lists only some fields; for example, sale dates, tags of stock management, downloads,
        // custom tabs and the sized image URLs are left out.
        return "Product{" +
                "mAttributes=" + mAttributes +
                ", mAverageRating=" + mAverageRating +
                ", mBackordered=" + mBackordered +
                ", mBackordersAllowed=" + mBackordersAllowed +
                ", mButtonText='" + mButtonText + '\'' +
                ", mCatalogVisibility='" + mCatalogVisibility + '\'' +
                ", mCategories=" + mCategories +
                ", mCategoryIds=" + mCategoryIds +
                ", mCrossSellIds=" + mCrossSellIds +
                ", mDescription='" + mDescription + '\'' +
                ", mDimensions=" + mDimensions +
                ", mFeatured=" + mFeatured +
                ", mFeaturedSrc='" + mFeaturedSrc + '\'' +
                ", mId=" + mId +
                ", mImages=" + mImages +
                ", mInStock=" + mInStock +
                ", mOnSale=" + mOnSale +
                ", mPrice=" + mPrice +
                ", mPriceHtml='" + mPriceHtml + '\'' +
                ", mPurchaseable=" + mPurchaseable +
                ", mRatingCount=" + mRatingCount +
                ", mRegularPrice=" + mRegularPrice +
                ", mRelatedIds=" + mRelatedIds +
                ", mReviewsAllowed=" + mReviewsAllowed +
                ", mSalePrice=" + mSalePrice +
                ", mShortDescription='" + mShortDescription + '\'' +
                ", mSku='" + mSku + '\'' +
                ", mStockQuantity=" + mStockQuantity +
                ", mTags=" + mTags +
                ", mTitle='" + mTitle + '\'' +
                ", mType='" + mType + '\'' +
                ", mUpsellIds=" + mUpsellIds +
                ", mVariations=" + mVariations +
                ", mVirtual=" + mVirtual +
                ", mVisible=" + mVisible +
                ", mWeight=" + mWeight +
                '}';
    }

    /**
     * For "variable", only variations that are both purchaseable and in stock count toward the
     * price. Two different extremes give a range, such as 10 and 25 becoming "10 - 25" plus the
     * currency; one price gives a single value. With no such variation the result is empty. Any
     * other type formats mPrice followed by the currency.
     */
    public String getPriceText(final NumberFormat integerFormat, final String currency) {
        String priceText = "";
        try {
            // If anything in the try throws, such as a null mType or mVariations, the error is
            // logged and the text built so far is returned, usually "".
            if (mType.equals("variable")) {

                List<Double> prices = new ArrayList<>();
                for (ProductVariation productVariation : mVariations) {
                    if (productVariation.isPurchaseable() && productVariation.isInStock()) {
                        prices.add(productVariation.getPrice());
                    }
                }

                if (prices.size() > 0) {
                    Double min = Collections.min(prices);
                    Double max = Collections.max(prices);

                    if (!max.equals(min)) {
                        priceText = integerFormat.format(min) + " - " + integerFormat.format(max) + " " + currency;
                    } else {
                        priceText = integerFormat.format(min) + " " + currency;
                    }
                } else {
                    priceText = "";
                }

            } else {
                // Formatting a null mPrice throws; the catch below then returns the empty text.
                priceText = integerFormat.format(mPrice);
                priceText += " " + currency;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return priceText;
    }

    /**
     * The number behind getPriceText: the lowest price among purchaseable, in-stock variations, or
     * 0.0 when there are none or when an exception is caught. Any other type returns mPrice, which
     * may be null.
     */
    public Double getPriceValue() {
        try {
            if (mType.equals("variable")) {

                List<Double> prices = new ArrayList<>();
                for (ProductVariation productVariation : mVariations) {
                    if (productVariation.isPurchaseable() && productVariation.isInStock()) {
                        prices.add(productVariation.getPrice());
                    }
                }

                if (prices.size() > 0) {
                    Double min = Collections.min(prices);
                    Double max = Collections.max(prices);

                    // Both branches return min, so for a variable product the result is always the
                    // lowest price.
                    if (max != min) {
                        return min;
                    } else {
                        return min;
                    }
                } else {
                    return 0.0;
                }

            } else {
                return mPrice;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return 0.0;
        }
    }

    /**
     * For variations that are on sale, the regular price counts; for the others, the current price
     * counts. Null prices are skipped. For example, an on-sale variation with regular price 30 and
     * a plain variation priced 20 give "20 - 30". With no prices, both ends are 0.0 and a
     * formatted zero is shown. Non-variable products show the regular price only while mOnSale is
     * true.
     */
    public String getRegularPriceText(final NumberFormat integerFormat, final String currency) {
        String priceText = "";
        try {
            if (mType.equals("variable")) {
                List<Double> prices = new ArrayList<>();
                for (ProductVariation productVariation : mVariations) {
                    if (productVariation.isOnSale()) {
                        if (productVariation.getRegularPrice() != null)
                            prices.add(productVariation.getRegularPrice());
                    } else {
                        if (productVariation.getPrice() != null) prices.add(productVariation.getPrice());
                    }
                }
                Double min = prices.size() > 0 ? Collections.min(prices) : 0.0;
                Double max = prices.size() > 0 ? Collections.max(prices) : 0.0;
                if (max > min) {
                    priceText = integerFormat.format(min) + " - " + integerFormat.format(max) + " " + currency;
                } else {
                    priceText = integerFormat.format(min) + " " + currency;
                }

            } else {
                if (mOnSale) {
                    priceText = integerFormat.format(mRegularPrice);
                    priceText += " " + currency;
                } else {
                    priceText = "";
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return priceText;
    }

    /**
     * Same candidate prices as getRegularPriceText, but returns the highest one, or 0.0 when the
     * list is empty. There is no catch here, so a null mType or mVariations throws to the caller.
     */
    public Double getRegularPriceValue() {
        if (mType.equals("variable")) {
            List<Double> prices = new ArrayList<>();
            for (ProductVariation productVariation : mVariations) {
                if (productVariation.isOnSale()) {
                    if (productVariation.getRegularPrice() != null)
                        prices.add(productVariation.getRegularPrice());
                } else {
                    if (productVariation.getPrice() != null) prices.add(productVariation.getPrice());
                }
            }
            Double min = prices.size() > 0 ? Collections.min(prices) : 0.0;
            Double max = prices.size() > 0 ? Collections.max(prices) : 0.0;
            if (max > min) {
                return max;
            } else {
                return min;
            }

        } else {
            if (mOnSale) {
                return mRegularPrice;
            } else {
                return 0.0;
            }
        }
    }

    /**
     * Regular price minus current price, but only while mOnSale is true; for example 50 - 40 gives
     * 10. Both fields are unboxed, so both must be non-null in that case.
     */
    public double getDiscountAmount() {
        if (mOnSale) {
            return mRegularPrice - mPrice;
        }

        return 0;
    }

    public boolean isManagingStock() {
        return mManagingStock;
    }

    public void setManagingStock(boolean mManagingStock) {
        this.mManagingStock = mManagingStock;
    }

    public int getTotalSales() {
        return mTotalSales;
    }

    public void setTotalSales(int totalSales) {
        this.mTotalSales = totalSales;
    }

    public boolean isSoldIndividually() {
        return mSoldIndividually;
    }

    public void setSoldIndividually(boolean mSoldIndividually) {
        this.mSoldIndividually = mSoldIndividually;
    }

    public int getSpecialOfferRemainingTime() {
        return mSpecialOfferRemainingTime;
    }

    public void setSpecialOfferRemainingTime(int mSpecialOfferRemainingTime) {
        this.mSpecialOfferRemainingTime = mSpecialOfferRemainingTime;
    }

    public Long getSalePriceDatesFrom() {
        return mSalePriceDatesFrom;
    }

    public void setSalePriceDatesFrom(Long mSalePriceDatesFrom) {
        this.mSalePriceDatesFrom = mSalePriceDatesFrom;
    }

    @Nullable
    public String getProductUrl() {
        return productUrl;
    }

    public Long getSalePriceDatesTo() {
        return mSalePriceDatesTo;
    }

    public void setSalePriceDatesTo(Long mSalePriceDatesTo) {
        this.mSalePriceDatesTo = mSalePriceDatesTo;
    }

    /**
     * Converts the stored seconds to milliseconds and gives a Calendar in the store's time zone;
     * for example, 60 becomes 60000 ms. TimeZone.getTimeZone falls back to GMT for an ID it does
     * not recognise. Null or non-positive values give null.
     */
    public Calendar getSalePriceStartDate(final String storeTimezone) {
        if (mSalePriceDatesFrom != null && mSalePriceDatesFrom > 0) {
            Calendar salePriceDatesFromDate = Calendar.getInstance(TimeZone.getTimeZone(storeTimezone));
            salePriceDatesFromDate.setTimeInMillis(mSalePriceDatesFrom * 1000);
            return salePriceDatesFromDate;
        }
        return null;
    }

    /**
     * Only this method matches "variable" ignoring case. For variable products it works from the
     * variations' own end dates and returns null when none of them has one. Other types use
     * mSalePriceDatesTo, converted from seconds the same way as the start date.
     */
    public Calendar getSalePriceEndDate(final String storeTimezone) {
        if (mType.equalsIgnoreCase("variable")) {

            List<Calendar> dates = new ArrayList<>();
            for (ProductVariation productVariation : mVariations) {
                Calendar date = productVariation.getSalePriceEndDate(storeTimezone);
                if (date != null) {
                    dates.add(date);
                }
            }

            if (dates.isEmpty()) {
                return null;
            }

            Calendar max = Collections.max(dates, new Comparator<Calendar>() {
                @Override
                public int compare(Calendar o1, Calendar o2) {
                    return o1.getTimeInMillis() > o2.getTimeInMillis() ? 1 : 0;
                }
            });

            return max;

        } else {
            if (mSalePriceDatesTo != null && mSalePriceDatesTo > 0) {
                Calendar salePriceDatesToDate = Calendar.getInstance(TimeZone.getTimeZone(storeTimezone));
                salePriceDatesToDate.setTimeInMillis(mSalePriceDatesTo * 1000);
                return salePriceDatesToDate;
            }
        }
        return null;
    }

    /**
     * True only when a start date exists and is not after the current moment. Without a start date
     * it is false.
     */
    public boolean specialSalesStarted(String storeTimezone) {
        Calendar salePriceStartDate = getSalePriceStartDate(storeTimezone);
        return salePriceStartDate != null && (salePriceStartDate.getTimeInMillis() <= new Date().getTime());
    }

    /**
     * True only when an end date exists and lies strictly before the current time; with no end
     * date the result is false.
     */
    public boolean specialSalesExpired(final String storeTimezone) {
        Calendar calendar = getSalePriceEndDate(storeTimezone);
        return calendar != null && (calendar.getTimeInMillis() < new Date().getTime());
    }

    /**
     * For variable products, each variation's status is collected and the highest one found wins,
     * in the order ON_SALE, SOON, EXPIRED, NOT_ON_SALE. For example, one expired and one upcoming
     * variation give SOON. A null variation list gives NOT_ON_SALE.
     */
    public ProductOnSalesPeriodStatus getProductOnSalesPeriodStatus(final String storeTimezone) {

        if (mType.equals("variable")) {

            boolean onSale = false;
            boolean soon = false;
            boolean expired = false;

            if (mVariations != null) {
                for (ProductVariation productVariation : mVariations) {
                    ProductOnSalesPeriodStatus productOnSalesPeriodStatus = productVariation.getProductOnSalesPeriodStatus(storeTimezone);
                    switch (productOnSalesPeriodStatus) {
                        case ON_SALE:
                            onSale = true;
                            break;
                        case SOON:
                            soon = true;
                            break;
                        case EXPIRED:
                            expired = true;
                            break;
                        default:
                            break;
                    }
                }
            }

            if (onSale) {
                return ProductOnSalesPeriodStatus.ON_SALE;
            } else if (soon) {
                return ProductOnSalesPeriodStatus.SOON;
            } else if (expired) {
                return ProductOnSalesPeriodStatus.EXPIRED;
            } else {
                return ProductOnSalesPeriodStatus.NOT_ON_SALE;
            }

        } else {

            // Both dates are computed before the checks below, even though they are compared only
            // when mOnSale is false.
            Calendar salePriceDatesFromDate = getSalePriceStartDate(storeTimezone);
            Calendar salePriceDatesToDate = getSalePriceEndDate(storeTimezone);
            // A scheduled sale needs both dates and a sale price above 0 and below the regular
            // price. The mOnSale flag then decides ON_SALE; only when it is false is the current
            // time compared with the two dates, and a date stored as zero is none and is skipped.
            // Both prices must be non-null here, since they are unboxed.
            if (getSalePriceDatesFrom() != null && getSalePriceDatesTo() != null && mSalePrice > 0.0 && mSalePrice < mRegularPrice) {
                if (!mOnSale) {

                    Date currentDate = new Date();

                    if (salePriceDatesToDate != null && salePriceDatesToDate.getTimeInMillis() < currentDate.getTime()) {
                        return ProductOnSalesPeriodStatus.EXPIRED;
                    } else if (salePriceDatesFromDate != null && salePriceDatesFromDate.getTimeInMillis() > currentDate.getTime()) {
                        return ProductOnSalesPeriodStatus.SOON;
                    }
                    return ProductOnSalesPeriodStatus.NOT_ON_SALE;
                } else {
                    return ProductOnSalesPeriodStatus.ON_SALE;
                }
            }

            return ProductOnSalesPeriodStatus.NOT_ON_SALE;
        }
    }

    /**
     * Runs only for "variable" products. For each attribute marked as a variation, it keeps each
     * option that at least one priced variation can take, and stores the kept options as an
     * option-to-itself map under the attribute's raw slug. Example: attribute slug "Pa Color" is
     * compared as "pa-color", and option "Dark Blue" as "dark-blue".
     */
    public void generateVariations() {

        if (mType.equals("variable")) {

            if (mVariationsOptions == null) {
                mVariationsOptions = new HashMap<>();
            }

            for (ProductAttribute productAttribute : mAttributes) {
                if (productAttribute.isVariation()) {

                    Map<String, String> options = new HashMap<>();
                    // Normalises the slug the same way findVariationByAttributes does: spaces to
                    // hyphens, lowercase, then URL-encoded. Variation attribute slugs can then be
                    // compared directly.
                    String productAttributeSlug = productAttribute.getSlug().replace(" ", "-").toLowerCase();
                    try {
                        productAttributeSlug = URLEncoder.encode(productAttributeSlug, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    for (String option : productAttribute.getOptions()) {

                        boolean optionAvailable = false;
                        for (ProductVariation productVariation : mVariations) {
                            // Variations without a regular price cannot make an option available.
                            if (productVariation.getRegularPrice() == null) {
                                continue;
                            }
                            ProductVariationAttribute productVariationAttributeFounded = null;
                            for (ProductVariationAttribute productVariationAttribute : productVariation.getAttributes()) {
                                Log.d(TAG, "productAttributeSlug: " + productAttributeSlug + ", " +
                                        "productVariationAttributeSlug: " + productVariationAttribute.getSlug());
                                if (productVariationAttribute.getSlug().equalsIgnoreCase(productAttributeSlug)) {
                                    productVariationAttributeFounded = productVariationAttribute;
                                    break;
                                }
                            }
                            if (productVariationAttributeFounded == null) {
                                continue;
                            }
                            String encodedOption = option.replace(" ", "-").toLowerCase();
                            try {
                                encodedOption = URLEncoder.encode(encodedOption, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                            Log.d(TAG, "encodedOption: " + encodedOption + ", " +
                                    "productVariationAttributeFoundedOption: " + productVariationAttributeFounded.getOption());
                            // An empty option on a variation attribute means that variation
                            // accepts any value for the attribute, so every option counts as
                            // available.
                            if (productVariationAttributeFounded.getOption().length() == 0 ||
                                    productVariationAttributeFounded.getOption().equalsIgnoreCase(encodedOption)) {
                                optionAvailable = true;
                                break;
                            }
                        }
                        if (optionAvailable) {
                            options.put(option, option);
                        }
                    }

                    if (mVariationsOptions.get(productAttribute.getSlug()) == null) {
                        mVariationsOptions.put(productAttribute.getSlug(), new HashMap<String, String>());
                    }
                    // Replaces any earlier entry for this slug. The key is the raw slug, not the
                    // normalised one used for matching.
                    mVariationsOptions.put(productAttribute.getSlug(), options);
                }
            }
            Log.d(TAG, "mVariationsOptions: " + mVariationsOptions);
        }
    }

    public Map<String, Map<String, String>> getVariationsOptions() {
        return mVariationsOptions;
    }


    /**
     * Returns the first variation, in list order, that matches every selected attribute: for each
     * selected slug it must have an attribute with that slug whose option is empty or equal to the
     * selected value. If nothing matches, it returns null. An empty selection matches the first
     * variation.
     */
    public ProductVariation findVariationByAttributes(Map<String, String> selectedProductAttributes) {


        Map<String, String> mySelectedProductAttributes = new HashMap<>();

        for (String key : selectedProductAttributes.keySet()) {
            String productAttributeSlug = key.replace(" ", "-").toLowerCase();
            try {
                productAttributeSlug = URLEncoder.encode(productAttributeSlug, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            // Lowercasing again after URL-encoding makes the percent escapes, which URLEncoder
            // writes in upper case, compare in lower case: %C3 becomes %c3.
            productAttributeSlug = productAttributeSlug.toLowerCase();
            String selectedProductAttributeOption = selectedProductAttributes.get(key);
            selectedProductAttributeOption = selectedProductAttributeOption.replace(" ", "-").toLowerCase();
            try {
                selectedProductAttributeOption = URLEncoder.encode(selectedProductAttributeOption, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            selectedProductAttributeOption = selectedProductAttributeOption.toLowerCase();
            mySelectedProductAttributes.put(productAttributeSlug, selectedProductAttributeOption);
        }

        for (ProductVariation productVariation : mVariations) {

            // Every selected slug starts as unmatched. A slug that the variation does not have
            // stays false and rules that variation out.
            Map<String, Boolean> productAttributesExists = new HashMap<>();
            for (String key1 : mySelectedProductAttributes.keySet()) {
                productAttributesExists.put(key1, false);
            }

            for (String productAttributeSlug : mySelectedProductAttributes.keySet()) {
                ProductVariationAttribute productVariationAttributeFounded = null;
                for (ProductVariationAttribute productVariationAttribute : productVariation.getAttributes()) {
                    if (productVariationAttribute.getSlug().equalsIgnoreCase(productAttributeSlug)) {
                        productVariationAttributeFounded = productVariationAttribute;
                        break;
                    }
                }
                if (productVariationAttributeFounded == null) {
                    continue;
                }
                if (productVariationAttributeFounded.getOption().length() == 0 ||
                        productVariationAttributeFounded.getOption().equalsIgnoreCase(mySelectedProductAttributes.get(productAttributeSlug))) {
                    productAttributesExists.put(productAttributeSlug, true);
                }
            }

            boolean productAttributesExistsFounded = true;
            for (Boolean productAttributeExists : productAttributesExists.values()) {
                if (!productAttributeExists) {
                    productAttributesExistsFounded = false;
                    break;
                }
            }

            // All selected slugs matched, so this variation is the answer and the search stops.
            if (productAttributesExistsFounded) {
                return productVariation;
            }
        }

        return null;
    }

    public String getFeaturedSrc1080() {
        return Uri.encode(mFeaturedSrc1080, AppContainer.ALLOWED_URI_CHARS);
    }

    public void setFeaturedSrc1080(String mFeaturedSrc1080) {
        this.mFeaturedSrc1080 = mFeaturedSrc1080;
    }

    public String getFeaturedSrc960() {
        return Uri.encode(mFeaturedSrc960, AppContainer.ALLOWED_URI_CHARS);
    }

    public void setFeaturedSrc960(String mFeaturedSrc960) {
        this.mFeaturedSrc960 = mFeaturedSrc960;
    }

    public String getFeaturedSrc512() {
        return Uri.encode(mFeaturedSrc512, AppContainer.ALLOWED_URI_CHARS);
    }

    public void setFeaturedSrc512(String mFeaturedSrc512) {
        this.mFeaturedSrc512 = mFeaturedSrc512;
    }

    public String getFeaturedSrc256() {
        return Uri.encode(mFeaturedSrc256, AppContainer.ALLOWED_URI_CHARS);
    }

    public void setFeaturedSrc256(String mFeaturedSrc256) {
        this.mFeaturedSrc256 = mFeaturedSrc256;
    }

    public int getQtyInCart() {
        return mQtyInCart;
    }

    public void setQtyInCart(int mQtyInCart) {
        this.mQtyInCart = mQtyInCart;
    }

    public void setVariationsOptions(Map<String, Map<String, String>> mVariationsOptions) {
        this.mVariationsOptions = mVariationsOptions;
    }


    // Picks the featured image size that fits the screen density, falling back to the original.
    public String getThumbnailImageUrl(Context context) {

        // With no base featured image there is no fallback either, so null is returned before any
        // size is considered.
        if (getFeaturedSrc() == null || getFeaturedSrc().length() <= 0) {
            return null;
        }

        String featuredUrl = null;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Low, medium and high density use the 256 image; extra-high uses 512; extra-extra-high,
        // extra-extra-extra-high and any other density, such as 420 dpi, use 960. Each case falls
        // back to the base image when the sized one is null or empty.
        switch (metrics.densityDpi) {

            case DisplayMetrics.DENSITY_LOW:
                featuredUrl = getFeaturedSrc256() != null && getFeaturedSrc256().length() > 0 ? getFeaturedSrc256() : getFeaturedSrc();
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                featuredUrl = getFeaturedSrc256() != null && getFeaturedSrc256().length() > 0 ? getFeaturedSrc256() : getFeaturedSrc();
                break;
            case DisplayMetrics.DENSITY_HIGH:
                featuredUrl = getFeaturedSrc256() != null && getFeaturedSrc256().length() > 0 ? getFeaturedSrc256() : getFeaturedSrc();
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                featuredUrl = getFeaturedSrc512() != null && getFeaturedSrc512().length() > 0 ? getFeaturedSrc512() : getFeaturedSrc();
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                featuredUrl = getFeaturedSrc960() != null && getFeaturedSrc960().length() > 0 ? getFeaturedSrc960() : getFeaturedSrc();
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                featuredUrl = getFeaturedSrc960() != null && getFeaturedSrc960().length() > 0 ? getFeaturedSrc960() : getFeaturedSrc();
                break;

            default:
                featuredUrl = getFeaturedSrc960() != null && getFeaturedSrc960().length() > 0 ? getFeaturedSrc960() : getFeaturedSrc();
                break;
        }
        return featuredUrl;
    }

    /**
     * Simple products use their own prices. For example, regular 80 and sale 60 give round(20 / 80
     * * 100) = 25, and 12.5% would round up to 13. The sale price must be above 0 and below the
     * regular price. Variable products compare the highest regular price with the lowest available
     * price, so 100 and 70 give 30. Any other type, or a missing price, gives 0.
     */
    public long getDiscountPercent() {

        if (mType.equals("simple")) {

            if (mSalePrice == null || mRegularPrice == null) {
                return 0;
            }

            if (mSalePrice > 0.0 && mSalePrice < mRegularPrice) {
                return Math.round((mRegularPrice - mSalePrice) / mRegularPrice * 100);
            }

        } else if (mType.equals("variable")) {

            Double regularPrice = getRegularPriceValue();
            Double salePrice = getPriceValue();

            if (salePrice > 0 && salePrice < regularPrice) {
                return Math.round((regularPrice - salePrice) / regularPrice * 100);
            }
        }

        return 0;

    }

}
