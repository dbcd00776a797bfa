/*
 * Holds shop-wide settings that Jackson reads from a JSON object, with each private field bound to
 * a key by its annotation. Most accessors pass the stored value straight through, so nested
 * objects, lists and maps come back as the same instances, and callers that change them change
 * this object. A few values are shaped on read. getBlogType converts the stored string to
 * BlogType, callToPriceStatus turns a missing flag into false, and getCartButtonType narrows the
 * raw string to four known values. Field initializers give defaults that hold when a key is
 * absent, because Jackson writes only the keys that are present.
 */
package com.syvetor.store.wooplazamode.model;

import com.syvetor.store.wooplazamode.activity.BlogActivityNew.BlogType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * With ignoreUnknown, keys in the JSON that no field here names are skipped instead of making
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopOptionsV2 {

    /**
     * Nested object read from its own JSON object; it stays null when the key is absent or null.
     */
    @JsonProperty("introduce_to_friends")
    private IntroduceToFriends mIntroduceToFriends;

    /**
     * The receive and send settings share the OrderSendReceiveSetting type but come from two
     * separate keys.
     */
    @JsonProperty("order_receive_setting")
    private OrderSendReceiveSetting mOrderReceiveSetting;

    @JsonProperty("order_send_setting")
    private OrderSendReceiveSetting mOrderSendSetting;

    @JsonProperty("logo_image")
    private String mLogoImage;

    @JsonProperty("percentage_discount_view_type")
    private String mPercentageDiscountViewType;

    /**
     * Stays null when the key is absent; the getter hands out this same list.
     */
    @JsonProperty("syvetor_filter_custom_label")
    private List<String> mSyvetorFilterCustomLabel;

    @JsonProperty("syvetor_toggle_product_to_cart")
    private boolean syvetorToggleProductToCart;

    @JsonProperty("syvetor_toggle_product_to_cart")
    private boolean mSyvetorToggleProductToCart;

    /**
     * Holds the raw string as received or set; getCartButtonType normalizes it on each read, so
     * code that needs a valid value should go through that getter.
     */
    @JsonProperty("cart_button_type")
    private String mCartButtonType;

    @JsonProperty("homepage_config")
    private HomePageConfigV2 mHomepageConfig;

    @JsonProperty("woocommerce_cart_redirect_after_add")
    private boolean mWoocommerceCartRedirectAfterAdd;

    @JsonProperty("syvetor_version")
    private String mSyvetorVersion;

    @JsonProperty("categories_page_display_type")
    private String mCategoriesPageDisplayType;

    @JsonProperty("coupon_is_enable")
    private boolean mCouponIsEnable;

    @JsonProperty("currency")
    private String mCurrency;

    /**
     * Each string key maps to its own list of CheckoutField entries, kept in whatever Map
     * implementation Jackson built.
     */
    @JsonProperty("custom_checkout_fields")
    private Map<String, List<CheckoutField>> mCustomCheckoutFields;

    @JsonProperty("custom_login_fields")
    private List<LoginField> mCustomLoginFields;

    @JsonProperty("custom_register_fields")
    private List<RegisterField> mCustomRegisterFields;

    /**
     * The initializer runs when the object is constructed, and an absent key never overwrites it,
     * so this flag defaults to true; the two flags below work the same way, while plain boolean
     * fields without an initializer default to false.
     */
    @JsonProperty("syvetor_categories_is_visible")
    private boolean mSyvetorCategoryIsVisible =  true;

    @JsonProperty("syvetor_search_is_visible")
    private boolean mSyvetorSearchIsVisible = true;

    @JsonProperty("syvetor_sort_is_visible")
    private boolean mSyvetorSortIsVisible = true;

    /**
     * Primitive boolean, so a missing key reads as false rather than null.
     */
    @JsonProperty("in_app_payment")
    private boolean mInAppPayment;

    /**
     * Bound to the "pinned_message2" key; update_message below uses the same PinnedMessage type
     * from a different key.
     */
    @JsonProperty("pinned_message2")
    private PinnedMessage mPinnedMessage;

    @JsonProperty("product_display_short_description")
    private boolean mProductDisplayShortDescription;

    @JsonProperty("schedule_time")
    private ScheduleTime mScheduleTime;

    @JsonProperty("states")
    private List<State> mStates;

    @JsonProperty("catalog_mode")
    private boolean mCatalogMode;

    @JsonProperty("lottery_title")
    private String mLotteryTitle;

    @JsonProperty("update_message")
    private PinnedMessage mUpdateMessage;

    @JsonProperty("menu_pages")
    private List<MenuPage> mMenuPages;

    @JsonProperty("woocommerce_checkout_show_terms")
    private boolean mWoocommerceCheckoutShowTerms;

    @JsonProperty("review_page_display_type")
    private String reviewPageDisplayType;

    /**
     * Primitive int, so an absent key leaves 0, which cannot be told apart from an explicit 0 in
     * the JSON.
     */
    @JsonProperty("woocommerce_checkout_show_terms_page_id")
    private int mWoocommerceCheckoutShowTermsPageId;

    @JsonProperty("default_language")
    private String mDefaultLanguage;

    @JsonProperty("languages_list")
    private List<OptionLanguage> mLanguagesList;

    @JsonProperty("add_to_cart_button")
    private String mAddToCartButton;

    /**
     * Boxed Boolean so that an absent key stays null instead of collapsing to false on read;
     * callToPriceStatus is where null is mapped.
     */
    @JsonProperty("syvetor_call_to_price_status")
    private Boolean mCallToPriceStatus;

    @JsonProperty("call_to_price_button")
    private String mCallToPriceButton;

    @JsonProperty("google_analytics_tracking_id")
    private String mGoogleAnalyticsTrackingId;

    /**
     * Kept as the raw string; nothing in this class parses or checks it.
     */
    @JsonProperty("timezone")
    private String mTimezone;

    @JsonProperty("force_login")
    private boolean mForceLogin;

    @JsonProperty("blog_title")
    private String mBlogTitle;

    @JsonProperty("syvetor_product_rate_is_visible")
    private boolean mSyvetorProductRateIsVisible;

    @JsonProperty("syvetor_bestseller_product_is_visible")
    private boolean mSyvetorBestsellerProductIsVisible;

    @JsonProperty("syvetor_recent_product_is_visible")
    private boolean mSyvetorRecentProductIsVisible;

    /**
     * Stored and returned as given; toString leaves it out along with most other fields.
     */
    @JsonProperty("cedarmaps_access_token")
    private String mCedarmapsAccessToken;

    @JsonProperty("syvetor_hide_signup_page")
    private boolean mSyvetorHideSignupPage;

    /**
     * Defaults to the JSON form of BlogType.POSTS, so getBlogType has a string to convert even
     * when the key is absent.
     */
    @JsonProperty("blog_type")
    private String mBlogType = BlogType.POSTS.getJson();

    /**
     * Defaults to true and this class has no setter for it, so only deserialization sets it.
     */
    @JsonProperty("syvetor_open_child_page")
    private boolean openChildPage = true;

    public boolean isOpenChildPage() {
        return openChildPage;
    }

    /**
     * Converts the stored string through the companion's fromString on every call; the field
     * itself keeps the raw string.
     */
    public BlogType getBlogType() {
        return BlogType.Companion.fromString(mBlogType);
    }

    public String getSyvetorVersion() {
        return mSyvetorVersion;
    }

    /**
     * Plain assignment with no checks; the same holds for the other simple setters in this class.
     */
    public void setSyvetorVersion(String syvetorVersion) {
        mSyvetorVersion = syvetorVersion;
    }

    public String getCategoriesPageDisplayType() {
        return mCategoriesPageDisplayType;
    }

    public void setCategoriesPageDisplayType(String categoriesPageDisplayType) {
        mCategoriesPageDisplayType = categoriesPageDisplayType;
    }

    public boolean isCouponIsEnable() {
        return mCouponIsEnable;
    }

    public void setCouponIsEnable(boolean couponIsEnable) {
        mCouponIsEnable = couponIsEnable;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    /**
     * Returns the same map instance, so edits made through it show up in this object and in any
     * later toString.
     */
    public Map<String, List<CheckoutField>> getCustomCheckoutFields() {
        return mCustomCheckoutFields;
    }

    public void setCustomCheckoutFields(Map<String, List<CheckoutField>> customCheckoutFields) {
        mCustomCheckoutFields = customCheckoutFields;
    }

    public List<LoginField> getCustomLoginFields() {
        return mCustomLoginFields;
    }

    public void setCustomLoginFields(List<LoginField> customLoginFields) {
        mCustomLoginFields = customLoginFields;
    }

    public List<RegisterField> getCustomRegisterFields() {
        return mCustomRegisterFields;
    }

    public void setCustomRegisterFields(List<RegisterField> customRegisterFields) {
        mCustomRegisterFields = customRegisterFields;
    }

    public boolean isSyvetorCategoryIsVisible() {
        return mSyvetorCategoryIsVisible;
    }

    public void setSyvetorCategoryIsVisible(boolean syvetorCategoryIsVisible) {
        mSyvetorCategoryIsVisible = syvetorCategoryIsVisible;
    }

    public boolean isSyvetorSearchIsVisible() {
        return mSyvetorSearchIsVisible;
    }

    public void setSyvetorSearchIsVisible(boolean syvetorSearchIsVisible) {
        mSyvetorSearchIsVisible = syvetorSearchIsVisible;
    }

    public boolean isSyvetorSortIsVisible() {
        return mSyvetorSortIsVisible;
    }

    public void setSyvetorSortIsVisible(boolean syvetorSortIsVisible) {
        mSyvetorSortIsVisible = syvetorSortIsVisible;
    }

    public boolean isInAppPayment() {
        return mInAppPayment;
    }

    public void setInAppPayment(boolean inAppPayment) {
        mInAppPayment = inAppPayment;
    }

    public PinnedMessage getPinnedMessage() {
        return mPinnedMessage;
    }

    public void setPinnedMessage(PinnedMessage pinnedMessage) {
        mPinnedMessage = pinnedMessage;
    }

    public boolean isProductDisplayShortDescription() {
        return mProductDisplayShortDescription;
    }

    public void setProductDisplayShortDescription(boolean productDisplayShortDescription) {
        mProductDisplayShortDescription = productDisplayShortDescription;
    }

    public ScheduleTime getScheduleTime() {
        return mScheduleTime;
    }

    public void setScheduleTime(ScheduleTime scheduleTime) {
        mScheduleTime = scheduleTime;
    }

    /**
     * Returns the held list itself, or null when the key was absent.
     */
    public List<State> getStates() {
        return mStates;
    }

    public void setStates(List<State> states) {
        mStates = states;
    }

    public HomePageConfigV2 getHomepageConfig() {
        return mHomepageConfig;
    }

    public void setHomepageConfig(HomePageConfigV2 homepageConfig) {
        mHomepageConfig = homepageConfig;
    }

    public boolean isWoocommerceCartRedirectAfterAdd() {
        return mWoocommerceCartRedirectAfterAdd;
    }

    public void setWoocommerceCartRedirectAfterAdd(boolean woocommerceCartRedirectAfterAdd) {
        mWoocommerceCartRedirectAfterAdd = woocommerceCartRedirectAfterAdd;
    }

    public List<MenuPage> getMenuPages() {
        return mMenuPages;
    }

    public void setMenuPages(List<MenuPage> menuPages) {
        mMenuPages = menuPages;
    }

    public boolean isWoocommerceCheckoutShowTerms() {
        return mWoocommerceCheckoutShowTerms;
    }

    public void setWoocommerceCheckoutShowTerms(boolean woocommerceCheckoutShowTerms) {
        mWoocommerceCheckoutShowTerms = woocommerceCheckoutShowTerms;
    }

    public String getReviewPageDisplayType() {
        return reviewPageDisplayType;
    }

    public void setReviewPageDisplayType(String reviewPageDisplayType) {
        this.reviewPageDisplayType = reviewPageDisplayType;
    }

    /**
     * Gives 0 when the JSON had no such key.
     */
    public int getWoocommerceCheckoutShowTermsPageId() {
        return mWoocommerceCheckoutShowTermsPageId;
    }

    public void setWoocommerceCheckoutShowTermsPageId(int woocommerceCheckoutShowTermsPageId) {
        mWoocommerceCheckoutShowTermsPageId = woocommerceCheckoutShowTermsPageId;
    }

    public String getDefaultLanguage() {
        return mDefaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        mDefaultLanguage = defaultLanguage;
    }

    public List<OptionLanguage> getLanguagesList() {
        return mLanguagesList;
    }

    public void setLanguagesList(List<OptionLanguage> languagesList) {
        mLanguagesList = languagesList;
    }

    public String getAddToCartButton() {
        return mAddToCartButton;
    }

    public void setAddToCartButton(String addToCartButton) {
        mAddToCartButton = addToCartButton;
    }

    public String getCallToPriceButton() {
        return mCallToPriceButton;
    }

    public void setCallToPriceButton(String callToPriceButton) {
        mCallToPriceButton = callToPriceButton;
    }

    /**
     * Traced: JSON true gives true, JSON false gives false, and a missing key leaves null, which
     * the null check turns into false before unboxing, so no NullPointerException.
     */
    public boolean callToPriceStatus() {
        // absent in the shop options means disabled
        return mCallToPriceStatus != null && mCallToPriceStatus;
    }

    /**
     * Autoboxes the argument, so after any call the field is non-null and callToPriceStatus
     * returns exactly the value passed.
     */
    public void setCallToPricestatus(boolean callToPriceStatus) {
        mCallToPriceStatus = callToPriceStatus;
    }

    public String getGoogleAnalyticsTrackingId() {
        return mGoogleAnalyticsTrackingId;
    }

    public void setGoogleAnalyticsTrackingId(String googleAnalyticsTrackingId) {
        mGoogleAnalyticsTrackingId = googleAnalyticsTrackingId;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public void setTimezone(String timezone) {
        mTimezone = timezone;
    }

    public boolean isForceLogin() {
        return mForceLogin;
    }

    public void setForceLogin(boolean forceLogin) {
        mForceLogin = forceLogin;
    }

    public boolean isCatalogMode() {
        return mCatalogMode;
    }
    public void setCatalogMode(boolean catalogMode) {
        mCatalogMode = catalogMode;
    }

    public String getLotteryTitle() {
        return mLotteryTitle;
    }

    /**
     * The parameter has the same name as the field, so the assignment needs this. to reach the
     * field.
     */
    public void setLotteryTitle(String mLotteryTitle) {
        this.mLotteryTitle = mLotteryTitle;
    }

    public String getBlogTitle() {
        return mBlogTitle;
    }

    public void setBlogTitle(String blogTitle) {
        mBlogTitle = blogTitle;
    }

    public PinnedMessage getUpdateMessage() {
        return mUpdateMessage;
    }

    public void setUpdateMessage(PinnedMessage updateMessage) {
        mUpdateMessage = updateMessage;
    }

    public IntroduceToFriends getIntroduceToFriends() {
        return mIntroduceToFriends;
    }

    public void setIntroduceToFriends(IntroduceToFriends introduceToFriends) {
        mIntroduceToFriends = introduceToFriends;
    }

    public boolean isSyvetorProductRateIsVisible() {
        return mSyvetorProductRateIsVisible;
    }

    public void setSyvetorProductRateIsVisible(boolean syvetorProductRateIsVisible) {
        mSyvetorProductRateIsVisible = syvetorProductRateIsVisible;
    }

    public boolean isSyvetorBestsellerProductIsVisible() {
        return mSyvetorBestsellerProductIsVisible;
    }

    public void setSyvetorBestsellerProductIsVisible(boolean syvetorBestSellerIsVisible) {
        mSyvetorBestsellerProductIsVisible = syvetorBestSellerIsVisible;
    }

    public boolean isSyvetorRecentProductIsVisible() {
        return mSyvetorRecentProductIsVisible;
    }

    public void setSyvetorRecentProductIsVisible(boolean syvetorRecentProductIsVisible) {
        mSyvetorRecentProductIsVisible = syvetorRecentProductIsVisible;
    }

    public OrderSendReceiveSetting getOrderReceiveSetting() {
        return mOrderReceiveSetting;
    }

    public void setOrderReceiveSetting(OrderSendReceiveSetting orderReceiveSetting) {
        mOrderReceiveSetting = orderReceiveSetting;
    }

    public OrderSendReceiveSetting getOrderSendSetting() {
        return mOrderSendSetting;
    }

    public void setOrderSendSetting(OrderSendReceiveSetting orderSendSetting) {
        mOrderSendSetting = orderSendSetting;
    }

    /**
     * Returns the value deserialized from syvetor_toggle_product_to_cart, or whatever the setter
     * below last stored.
     */
    public boolean isSyvetorToggleProductToCart() {
        return mSyvetorToggleProductToCart;
    }

    public void setSyvetorToggleProductToCart(boolean syvetorToggleProductToCart) {
        mSyvetorToggleProductToCart = syvetorToggleProductToCart;
    }

    public String getLogoImage() {
        return mLogoImage;
    }

    public void setLogoImage(String logoImage) {
        mLogoImage = logoImage;
    }

    /**
     * Always returns one of four strings; for example, "toggle" comes back unchanged, while
     * "Toggle", "" or null all give "simple_button".
     */
    public String getCartButtonType() {

        // The guard is needed because a switch on a null String throws NullPointerException.
        if (mCartButtonType != null) {

            // Matching uses String equals, so it is case-sensitive and exact, with no trimming.
            switch (mCartButtonType) {
                case "keyboard":
                case "simple_button":
                case "toggle":
                case "none":
                    return mCartButtonType;
                // Any unrecognized value falls back to the same default as a missing one.
                default:
                    return "simple_button";
            }
        }

        // Reached only when the stored value is null.
        return "simple_button";
    }

    public String getCedarmapsAccessToken() {
        return mCedarmapsAccessToken;
    }

    /**
     * Stores the value as-is, even an unknown one; normalization happens only in
     * getCartButtonType.
     */
    public void setCartButtonType(String cartButtonType) {
        mCartButtonType = cartButtonType;
    }

    public void setCedarmapsAccessToken(String cedarmapsAccessToken) {
        mCedarmapsAccessToken = cedarmapsAccessToken;
    }

    public List<String> getSyvetorFilterCustomLabel() {
        return mSyvetorFilterCustomLabel;
    }

    public void setSyvetorFilterCustomLabel(List<String> syvetorFilterCustomLabel) {
        mSyvetorFilterCustomLabel = syvetorFilterCustomLabel;
    }

    public String getPercentageDiscountViewType() {
        return mPercentageDiscountViewType;
    }

    public void setPercentageDiscountViewType(String percentageDiscountViewType) {
        mPercentageDiscountViewType = percentageDiscountViewType;
    }

    public boolean isSyvetorHideSignupPage() {
        return mSyvetorHideSignupPage;
    }

    public void setSyvetorHideSignupPage(boolean syvetorHideSignupPage) {
        mSyvetorHideSignupPage = syvetorHideSignupPage;
    }

    /**
     * Prints only a subset of fields. String fields are wrapped in single quotes, so a null
     * currency prints as mCurrency='null', and nested objects print through their own toString.
     */
    @Override
    public String toString() {
        return "ShopOptionsV2{" +
                "mHomepageConfig=" + mHomepageConfig +
                ", mSyvetorVersion='" + mSyvetorVersion + '\'' +
                ", mCategoriesPageDisplayType='" + mCategoriesPageDisplayType + '\'' +
                ", mCouponIsEnable=" + mCouponIsEnable +
                ", mCurrency='" + mCurrency + '\'' +
                ", mCustomCheckoutFields=" + mCustomCheckoutFields +
                ", mCustomLoginFields=" + mCustomLoginFields +
                ", mCustomRegisterFields=" + mCustomRegisterFields +
                ", mInAppPayment=" + mInAppPayment +
                ", mPinnedMessage=" + mPinnedMessage +
                ", mProductDisplayShortDescription=" + mProductDisplayShortDescription +
                ", mScheduleTime=" + mScheduleTime +
                ", mStates=" + mStates +
                '}';
    }
}
