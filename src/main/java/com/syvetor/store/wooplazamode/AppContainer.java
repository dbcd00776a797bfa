/*
 * Serves as the app-wide Application object. On creation it starts dependency injection, Adjust,
 * Crashlytics and OneSignal. It then restores the shopping cart and favorite products from cache
 * files on background tasks, and sends requests for product attributes, app availability, states,
 * order statuses and the enabled plugin list. Each result is stored in a field of this one
 * instance, reachable through the static mInstance, and other code reads it through getters.
 * Plugin flags are first read from default SharedPreferences so the last known values apply at
 * once, then overwritten and saved again when the plugin list answers. Shop options arrive later
 * through setShopOptions, which derives menu pages, state names and display settings, and several
 * getters return defaults while options are still null.
 */
package com.syvetor.store.wooplazamode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.android.volley.VolleyError;
import com.syvetor.store.wooplazamode.R;
import com.syvetor.store.wooplazamode.activity.SplashActivity;
import com.syvetor.store.wooplazamode.di.Api_moduleKt;
import com.syvetor.store.wooplazamode.di.App_moduleKt;
import com.syvetor.store.wooplazamode.interfaces.NetworkListeners;
import com.syvetor.store.wooplazamode.listener.DrawerAdapterListener;
import com.syvetor.store.wooplazamode.model.Banner;
import com.syvetor.store.wooplazamode.model.BlogPost;
import com.syvetor.store.wooplazamode.model.CartLineItem;
import com.syvetor.store.wooplazamode.model.Category;
import com.syvetor.store.wooplazamode.model.Customer;
import com.syvetor.store.wooplazamode.model.DrawerMenuItem;
import com.syvetor.store.wooplazamode.model.MenuPage;
import com.syvetor.store.wooplazamode.model.PaymentMethod;
import com.syvetor.store.wooplazamode.model.Product;
import com.syvetor.store.wooplazamode.model.ProductAttribute;
import com.syvetor.store.wooplazamode.model.ScheduleTimeEntry;
import com.syvetor.store.wooplazamode.model.ScheduleTimeEntryHour;
import com.syvetor.store.wooplazamode.model.ShopOptionsV2;
import com.syvetor.store.wooplazamode.model.ShoppingCart;
import com.syvetor.store.wooplazamode.model.State;
import com.syvetor.store.wooplazamode.utils.HttpUrlBuilder;
import com.syvetor.store.wooplazamode.utils.NetworkRequests;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.android.ext.android.AndroidExtKt;
import org.koin.android.logger.AndroidLogger;

/**
 * Holds shared state that lives as long as the process: cached server data, plugin flags, shop
 * options, fonts and the shared Jackson mapper, all filled during onCreate or by later network
 * callbacks.
 */
public class AppContainer extends Application {

    /**
     * Used both as the log tag and as the request tag passed to every NetworkRequests call made
     * here.
     */
    private final String TAG = AppContainer.class.getSimpleName();
    public static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    /**
     * Preference keys for one-time hints; their getters test only whether the key exists, so any
     * stored value, even false, counts as shown.
     */
    public static final String HOME_TAP_TARGET_SHOWN = "HOME_TAP_TARGET_SHOWN";
    public static final String PRODUCT_TAP_TARGET_SHOWN = "PRODUCT_TAP_TARGET_SHOWN";
    /**
     * Preference key whose getter defaults to true, so it reads true until
     * setShouldSetOneSignalTags stores another value.
     */
    public static final String SHOULD_SET_ONESIGNAL_TAGS = "SHOULD_SET_ONESIGNAL_TAGS";

    /**
     * Maps each attribute's slug to the attribute, rebuilt from scratch by
     * getProductAttributesFromApi on a successful response.
     */
    HashMap<String, ProductAttribute> mProductAttributes;
    UserSession mUserSession;
    Customer mCustomer;

    /**
     * Null until setShopOptions is called; storeIsOpen, getStoreCloseMessage and the catalog and
     * order-time checks test for null first, while getCurrencyString and the getStates fallback do
     * not.
     */
    ShopOptionsV2 mShopOptions;
    /**
     * Set to an empty cart in onCreate, then replaced on the main thread when
     * LoadShoppingCartFromCacheTask finishes, so a reference taken before that point may no longer
     * be the current cart.
     */
    private ShoppingCart mShoppingCart;
    /**
     * Keyed by product id; the cache loader clears and refills it, and
     * syncFavoriteProductsWithCache writes its values back to the cache file.
     */
    HashMap<Integer, Product> mFavoriteProducts;
    ArrayList<PaymentMethod> mPaymentMethods;
    Typeface mIranSansRegularTypeFace;
    Typeface mIranSansBoldTypeFace;
    DrawerAdapterListener mDrawerAdapterListener;
    /**
     * Drawer entries built from the shop options' menu pages; cleared and rebuilt on each options
     * load that carries menu pages.
     */
    List<DrawerMenuItem> mStaticPagesInMenu = new ArrayList<>();
    /**
     * Defaults kept until onShopOptionsLoaded copies the shop's own settings over them.
     */
    boolean mCouponEnable = true;
    boolean mCartRedirectAfterAdd = false;
    String mHomePageCategoryType = "button";
    String mHomePageCategoryButtonText = "مشاهده لیست دسته‌بندی محصولات";
    List<Banner> mHomePageBanners = new ArrayList<>();
    List<Category> mHomePageCategoryList = new ArrayList<>();
    SharedPreferences mSharedPreferences;
    /**
     * Filled from the get_states endpoint; getStates falls back to the shop options' states while
     * this list is empty.
     */
    List<State> mStates;
    /**
     * Starts true and is changed only by the availability response, so a failed or offline request
     * leaves it true.
     */
    boolean mAppIsAvailable;
    /**
     * Maps an order status key to its display title; getOrderStatusTitle falls back to the key
     * itself.
     */
    HashMap<String, String> mOrderStatuses;
    /**
     * Maps state id to state name, filled from shop options and never cleared, so ids from an
     * earlier load remain.
     */
    HashMap<String, String> mIranStates;
    private ObjectMapper mObjectMapper;
    boolean mHasWalletPlugin;
    boolean mHasIntroduceToFriendsPlugin;
    /**
     * Kept only in memory and reset to zero at each process start; other code sets it through
     * setCustomerCredit.
     */
    long mCustomerCredit;
    boolean mHasBarcodeScannerPlugin;
    private boolean mHasEditCheckoutFieldsPlugin;
    private boolean mHasStoreOpenSchedulePlugin;
    private boolean mHasCustomTabs;
    private boolean mHasNotificationsLog;
    private boolean mHasProductExpirationDatePlugin;
    private boolean mHasGetShippingOnMapPlugin;
    private boolean mHasCustomRegisterFields;
    private boolean mHasFreeDownloadPlugin;
    private boolean mHasEasyShoppingCartPlugin;
    private boolean mHasBlogPlugin;
    private boolean mHasForceLoginPlugin;
    private boolean mHasCatalogModePlugin;
    private boolean mHasLotteryPlugin;
    private boolean mHasMultiLanguagePlugin;
    private boolean mHasPostBuilderPlugin;
    private boolean mHasTimeToReceiveOrderPlugin;
    private boolean mHasTimeToSendOrderPlugin;
    private int mAppLatestVersion;
    private boolean mHasAdjustTrackingPlugin;
    /**
     * Assigned in onCreate only after the third-party SDKs have started, so anything reading it
     * earlier in onCreate sees null.
     */
    public static AppContainer mInstance;
    /**
     * Analytics is obtained in onCreate, while the tracker is created lazily by getDefaultTracker
     * once a tracking id is known.
     */
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;
    /**
     * Stays "v1" unless shop options provide a non-null display type.
     */
    private String mCategoriesPageDisplayType = "v1";
    /**
     * These home page and cart flags are given fixed values in onCreate and nothing shown here
     * changes them afterwards.
     */
    private boolean mDisplayBannersInHomePage;
    private boolean mDisplayCategoriesInHomePage;
    private boolean mDisplayRecentProductsInHomePage;
    private boolean mDisplayBestsellerProductsInHomePage;
    private boolean mRestrictProductsInCartByCategory;
    boolean mHasSMSLoginPlugin;

    @Override
    public void onCreate() {
        // MultiDex is installed before Koin and the SDKs so that classes from secondary dex files
        // resolve when those libraries load them.
        super.onCreate();
        MultiDex.install(this);
        // Starts Koin with the API and app modules, an empty property map and an Android logger;
        // it must run before any injected dependency is requested.
        AndroidExtKt.startKoin(
                this,
                Arrays.asList(new Function0[]{Api_moduleKt.getApiModule(), App_moduleKt.getApp_module()}),
                MapsKt.emptyMap(),
                true,
                new AndroidLogger()
        );
        // Adjust starts first, and its lifecycle callbacks are registered before any activity is
        // created, so the first resume is reported.
        initAdjust();
        // Applies the saved language, or the "fa" fallback, to the resources before fonts or
        // strings are loaded below.
        setConfiguration();
        Fabric.with(this, new Crashlytics());
        // The handler runs when the user taps a push notification and picks which screen the
        // splash activity should lead to.
        OneSignal.NotificationOpenedHandler notificationOpenedHandler = new OneSignal.NotificationOpenedHandler() {
            /**
             * Opens the splash screen, or the product or post carried in the notification's additional data.
             *
             * @param result The opened notification with the additional data sent from the server.
             */
            @Override
            public void notificationOpened(OSNotificationOpenResult result) {
                Log.d(TAG, "NotificationOpenedHandler");
                // The default target is the plain splash screen; FLAG_ACTIVITY_NEW_TASK is needed
                // because the activity is started from the application context, not from an
                // activity.
                Intent intent = new Intent(AppContainer.this.getApplicationContext(), SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A missing result, notification, payload or additional data falls through to the
                // plain splash screen.
                if (result != null && result.notification != null && result.notification.payload != null && result.notification.payload.additionalData != null) {
                    JSONObject notifData = result.notification.payload.additionalData;
                    Log.d(TAG, "additionalData: " + notifData);
                    // A local mapper that ignores unknown JSON properties, so extra fields sent in
                    // the payload do not make deserialization fail.
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    try {
                        // The "type" field chooses the target; for example
                        // {"type":"product","product":"{...}"} reads the product field as a
                        // string, parses it as a Product and opens the splash screen with that
                        // product.
                        if (notifData.has("type") && !notifData.isNull("type")) {
                            switch (notifData.getString("type")) {
                                case "product":
                                    Product product = objectMapper.readValue(notifData.getString("product"), Product.class);
                                    intent = SplashActivity.newNotificationIntent(getApplicationContext(), product);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    break;
                                case "post":
                                    // The post branch parses with the shared mapper, which has the
                                    // same unknown-property setting as the local one.
                                    BlogPost post = mObjectMapper.readValue(notifData.getString("post"), BlogPost.class);
                                    intent = SplashActivity.newNotificationIntent(getApplicationContext(), post);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    break;
                                // Any other type value opens the plain splash screen.
                                default:
                                    startActivity(intent);
                            }
                        } else {
                            startActivity(intent);
                        }
                    } catch (JSONException | IOException e) {
                        Log.e(TAG, e.getMessage(), e);
                        startActivity(intent);
                    }
                } else {
                    startActivity(intent);
                }
            }
        };
        // Registers the handler with OneSignal as part of its initialization, so notification taps
        // reach it from this point on.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(notificationOpenedHandler)
                .init();
        mInstance = this;
        sAnalytics = GoogleAnalytics.getInstance(this);
        // Both fonts are loaded once here and shared through getters, so views do not load them
        // again.
        mIranSansBoldTypeFace = ResourcesCompat.getFont(getApplicationContext(), R.font.irsans_bold);
        mIranSansRegularTypeFace = ResourcesCompat.getFont(getApplicationContext(), R.font.irsans_regular);
        mUserSession = UserSession.getInstance(getApplicationContext());
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mCustomerCredit = 0;
        // The mapper is configured before the cache tasks below start, because their background
        // threads use it.
        mObjectMapper = new ObjectMapper();
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // An empty cart keeps getShoppingCart non-null while the cached cart is still loading.
        mShoppingCart = new ShoppingCart();
        new LoadShoppingCartFromCacheTask().execute();
        // Each collection is created before its loader or request starts, because the callbacks
        // clear or add to the existing instance.
        mFavoriteProducts = new HashMap<>();
        new LoadFavoriteProductsFromCache().execute();
        mPaymentMethods = new ArrayList<>();
        mProductAttributes = new HashMap<>();
        // Requests are sent without waiting; their callbacks fill the fields later, and no
        // ordering between the responses is assumed.
        getProductAttributesFromApi();
        mAppIsAvailable = true;
        getAppAvailability();
        mStates = new ArrayList<>();
        downloadStates();
        mOrderStatuses = new HashMap<>();
        getOrderStatusesFromServer();
        mIranStates = new HashMap<>();
        // Last known plugin flags from preferences, defaulting to false on first launch, apply
        // until getAvailablePluginsFromApi answers.
        mHasWalletPlugin = mSharedPreferences.getBoolean("has_wallet_plugin", false);
        mHasIntroduceToFriendsPlugin = mSharedPreferences.getBoolean("has_introduce_to_friends_plugin", false);
        mHasBarcodeScannerPlugin = mSharedPreferences.getBoolean("has_barcode_scanner_plugin", false);
        mHasEditCheckoutFieldsPlugin = mSharedPreferences.getBoolean("has_edit_checkout_fields_plugin", false);
        mHasStoreOpenSchedulePlugin = mSharedPreferences.getBoolean("has_store_open_schedule_plugin", false);
        mHasCustomRegisterFields = mSharedPreferences.getBoolean("has_custom_register_fields", false);
        mHasCustomTabs = mSharedPreferences.getBoolean("has_custom_tabs", false);
        mHasNotificationsLog = mSharedPreferences.getBoolean("has_notifications_log", false);
        mHasProductExpirationDatePlugin = mSharedPreferences.getBoolean("has_product_expiration_date_plugin", false);
        mHasGetShippingOnMapPlugin = mSharedPreferences.getBoolean("has_get_shipping_on_map_plugin", false);
        mHasFreeDownloadPlugin = mSharedPreferences.getBoolean("has_free_download_plugin", false);
        mHasEasyShoppingCartPlugin = mSharedPreferences.getBoolean("has_easy_shopping_cart_plugin", false);
        mHasBlogPlugin = mSharedPreferences.getBoolean("has_blog_plugin", false);
        mHasForceLoginPlugin = mSharedPreferences.getBoolean("has_force_login_plugin", false);
        mHasCatalogModePlugin = mSharedPreferences.getBoolean("has_catalog_mode_plugin", false);
        mHasLotteryPlugin = mSharedPreferences.getBoolean("has_lottery_plugin", false);
        mHasMultiLanguagePlugin = mSharedPreferences.getBoolean("has_multi_language_plugin", false);
        mHasPostBuilderPlugin = mSharedPreferences.getBoolean("has_post_builder_plugin", false);
        mHasTimeToReceiveOrderPlugin = mSharedPreferences.getBoolean("has_time_to_receive_order_plugin", false);
        mHasTimeToSendOrderPlugin = mSharedPreferences.getBoolean("has_time_to_send_order_plugin", false);
        mHasAdjustTrackingPlugin = mSharedPreferences.getBoolean("has_adjust_tracking_plugin", false);
        mHasSMSLoginPlugin = mSharedPreferences.getBoolean("has_login_with_sms_plugin", false);
        mDisplayBannersInHomePage = true;
        mDisplayCategoriesInHomePage = true;
        mDisplayRecentProductsInHomePage = true;
        mDisplayBestsellerProductsInHomePage = true;
        mRestrictProductsInCartByCategory = false;
        // Fetches the current plugin list, which overwrites the flags just read from preferences
        // and stores them again.
        getAvailablePluginsFromApi();
    }

    /**
     * Reads the saved language, uses "fa" when none is stored, and updates the app resources'
     * locale in place; it is called again by getCurrencyString and setDefaultLang so later string
     * lookups follow the chosen language.
     */
    private void setConfiguration(){
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        String defaultLang = getDefaultLang();
        if (defaultLang == null){
            defaultLang = "fa";
        }
        conf.setLocale(new Locale(defaultLang));
        res.updateConfiguration(conf, dm);
    }

    /**
     * Creates the tracker only once shop options hold a non-empty tracking id, returning null
     * before that; synchronized so concurrent callers get one tracker, and once created it is kept
     * even if the options later change.
     */
    public synchronized Tracker getDefaultTracker() {
        if (sTracker == null && mShopOptions != null && mShopOptions.getGoogleAnalyticsTrackingId() != null && !mShopOptions.getGoogleAnalyticsTrackingId().isEmpty()) {
            sTracker = sAnalytics.newTracker(mShopOptions.getGoogleAnalyticsTrackingId());
            sTracker.enableExceptionReporting(true);
            sTracker.enableAdvertisingIdCollection(true);
            sTracker.enableAutoActivityTracking(true);
        }
        return sTracker;
    }

    public boolean isHasSMSLoginPlugin() {
        return mHasSMSLoginPlugin;
    }

    /**
     * Forwards only resume and pause to Adjust, which uses them to track sessions; the other
     * lifecycle events are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    }

    /**
     * Requests the state list for the current language and appends each entry of the response's
     * "data" array to mStates; it does not clear the list first, and errors or offline leave it as
     * it was.
     */
    private void downloadStates() {
        NetworkRequests.getRequest(
                this,
                HttpUrlBuilder.getSyvetorUrlBuilder()
                .appendPath("get_states")
                .appendQueryParameter("locale", getDefaultLang() != null? getDefaultLang() : "fa")
                .build()
                .toString(),
                true,
                new NetworkListeners() {
                    @Override
                    public void onResponse(String response, String tag) throws IOException, JSONException {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each element is turned back into a string and parsed by the shared
                            // mapper, so unknown fields in a state object are ignored.
                            State state = mObjectMapper.readValue(object.toString(), State.class);
                            mStates.add(state);
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError, String tag) {

                    }

                    @Override
                    public void onOffline(String tag) {

                    }
                },
                TAG);
    }

    public void setHomeTapTargetShown() {
        // Stores true; the matching getter only checks that the key exists, so the value itself is
        // never read.
        mSharedPreferences.edit().putBoolean(HOME_TAP_TARGET_SHOWN, true).apply();
    }

    public boolean getHomeTapTargetShown() {
        return mSharedPreferences.contains(HOME_TAP_TARGET_SHOWN);
    }

    public void setProductTapTargetShown() {
        mSharedPreferences.edit().putBoolean(PRODUCT_TAP_TARGET_SHOWN, true).apply();
    }

    public boolean getProductTapTargetShown() {
        return mSharedPreferences.contains(PRODUCT_TAP_TARGET_SHOWN);
    }

    public void setShouldSetOneSignalTags(boolean set) {
        mSharedPreferences.edit().putBoolean(SHOULD_SET_ONESIGNAL_TAGS, set).apply();
    }

    public boolean getShouldSetOneSignalTags() {
        // Defaults to true when the key was never written.
        return mSharedPreferences.getBoolean(SHOULD_SET_ONESIGNAL_TAGS, true);
    }

    public HashMap<String, String> getIranStates() {
        return mIranStates;
    }

    public UserSession getUserSession() {
        return mUserSession;
    }

    public ShoppingCart getShoppingCart() {
        return mShoppingCart;
    }

    public void setShoppingCart(ShoppingCart shoppingCart) {
        mShoppingCart = shoppingCart;
    }

    /**
     * Reads shopping_cart.json from the cache directory, a Java-serialized String holding the cart
     * as Jackson JSON; a missing file or any read or parse error yields an empty cart.
     */
    private class LoadShoppingCartFromCacheTask extends AsyncTask<Void, Void, ShoppingCart> {
        @Override
        protected ShoppingCart doInBackground(Void... voids) {
            ShoppingCart shoppingCart = new ShoppingCart();
            File shoppingCartJsonFile = new File(getCacheDir() + File.separator + "shopping_cart.json");
            if (shoppingCartJsonFile.exists()) {
                try (ObjectInputStream shoppingCartInputStream = new ObjectInputStream(new FileInputStream(shoppingCartJsonFile))) {
                    String shoppingCartJsonString = (String) shoppingCartInputStream.readObject();
                    shoppingCart = mObjectMapper.readValue(shoppingCartJsonString, ShoppingCart.class);
                } catch(IOException | ClassNotFoundException e) {
                    Log.e("App", e.getMessage(), e);
                }
            }
            return shoppingCart;
        }

        @Override
        protected void onPostExecute(ShoppingCart shoppingCart) {
            // Runs on the main thread and replaces the whole cart, so changes made to the
            // placeholder cart before this point are replaced.
            mShoppingCart = shoppingCart;
        }
    }

    /**
     * Writes the cart as a JSON string wrapped in Java object serialization, the same format
     * LoadShoppingCartFromCacheTask expects; each call overwrites the file, and a failed write is
     * only logged.
     */
    public void syncShoppingCartWithCache() {
        try {
            ObjectOutput out = new ObjectOutputStream(new FileOutputStream(new File(getCacheDir(), "") + File.separator + "shopping_cart.json"));
            out.writeObject(mObjectMapper.writeValueAsString(getShoppingCart()));
            out.close();
        } catch (IOException e) {
            Log.e("App", e.getMessage(), e);
        }
    }

    public HashMap<Integer, Product> getFavoriteProducts() {
        return mFavoriteProducts;
    }

    /**
     * Builds a JSON array of all favorites and writes its string with Java object serialization to
     * favorite_products.json, overwriting the earlier file.
     */
    public void syncFavoriteProductsWithCache() {
        JSONArray products = new JSONArray();
        for (Product product : mFavoriteProducts.values()) {
            // A product that fails to serialize is logged and left out, while the rest are still
            // written.
            try {
                products.put(new JSONObject(mObjectMapper.writeValueAsString(product)));
            } catch (JSONException | JsonProcessingException e) {
                Log.e("App", e.getMessage(), e);
            }
        }

        try {
            ObjectOutput out = new ObjectOutputStream(new FileOutputStream(new File(getCacheDir(), "") + File.separator + "favorite_products.json"));
            out.writeObject(products.toString());
            out.close();
        } catch (IOException e) {
            Log.e("App", e.getMessage(), e);
        }
    }

    /**
     * Membership is by product id, matching the key used when the favorites map is filled.
     */
    public boolean productIsInFavorites(int productId) {
        return mFavoriteProducts.containsKey(productId);
    }

    /**
     * When a user is logged in and the session holds customer JSON, parses it again on every call;
     * otherwise, or if parsing fails, returns the last value set or parsed, which may be null.
     */
    public Customer getCustomer() {
        if (mUserSession.userIsLoggedIn()) {
            if (mUserSession.getCustomerJson() != null) {
                try {
                    mCustomer = mObjectMapper.readValue(mUserSession.getCustomerJson().toString(), Customer.class);
                } catch (IOException e) {
                    Log.e("App", e.getMessage(), e);
                }
            }
        }
        return mCustomer;
    }

    public void setCustomer(Customer customer) {
        mCustomer = customer;
    }

    /**
     * Loads favorites from favorite_products.json on a background thread and then puts them into
     * mFavoriteProducts on the main thread.
     */
    private class LoadFavoriteProductsFromCache extends AsyncTask<Void, Void, List<Product>> {

        @Override
        protected List<Product> doInBackground(Void... voids) {
            List<Product> favoriteProducts = new ArrayList<>();
            File favoriteProductsJsonFile = new File(getCacheDir() + File.separator + "favorite_products.json");
            if (favoriteProductsJsonFile.exists()) {
                // The try covers the whole loop, so an element that fails to parse stops it, and
                // only the products read before the failure are returned.
                try (ObjectInputStream favoriteProductsInputStream = new ObjectInputStream(new FileInputStream(favoriteProductsJsonFile))) {
                    JSONArray favoriteProductsJsonArray = new JSONArray((String) favoriteProductsInputStream.readObject());
                    for (int i = 0; i < favoriteProductsJsonArray.length(); i++) {
                        JSONObject productJson = favoriteProductsJsonArray.getJSONObject(i);
                        Product product = mObjectMapper.readValue(productJson.toString(), Product.class);
                        favoriteProducts.add(product);
                    }
                } catch (IOException | ClassNotFoundException | JSONException e) {
                    Log.e("App", e.getMessage(), e);
                }
            }
            return favoriteProducts;
        }

        @Override
        protected void onPostExecute(List<Product> products) {
            // The map is cleared first, so favorites added before loading finished are dropped;
            // products sharing an id keep the last one read.
            mFavoriteProducts.clear();
            for (Product product : products) {
                mFavoriteProducts.put(product.getId(), product);
            }
            products.clear();
        }
    }

    public HashMap<String, ProductAttribute> getProductAttributes() {
        return mProductAttributes;
    }

    /**
     * Sums quantities rather than counting lines; for example, two lines with quantities 2 and 3
     * give 5.
     */
    public long getItemsInCartCount() {
        long count = 0;
        for (CartLineItem cartLineItem : getShoppingCart().getLineItems()) {
            count += cartLineItem.getQuantity();
        }
        return count;
    }

    public List<DrawerMenuItem> getStaticPagesInMenu() {
        return mStaticPagesInMenu;
    }

    public void setDrawerAdapterListener(DrawerAdapterListener drawerAdapterListener) {
        mDrawerAdapterListener = drawerAdapterListener;
    }

    /**
     * Requests payment methods for the current language, replaces mPaymentMethods with the methods
     * found under "payment_methods", then saves them as a JSON array to payment_methods.json.
     */
    private void getPaymentMethodsFromApi() {
        NetworkRequests
                .getRequest(
                        this,
                        HttpUrlBuilder.getSyvetorUrlBuilder()
                                .appendPath("get_payment_methods")
                                .appendQueryParameter("locale", getDefaultLang() != null? getDefaultLang() : "fa")
                                .build()
                                .toString(),
                        true,
                        new NetworkListeners() {
                            @Override
                            public void onResponse(String response, String tag) throws IOException, JSONException {
                                try {
                                    // Keeps only the text from the first "{" to the last "}", so
                                    // text around the JSON is dropped; for "x{...}y" the object
                                    // "{...}" is parsed, and with no brace the substring call
                                    // throws the StringIndexOutOfBoundsException caught below.
                                    JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                    jsonObject = jsonObject.getJSONObject("payment_methods");
                                    Log.d("Payment", jsonObject.toString());
                                    mPaymentMethods.clear();
                                    // "payment_methods" is an object keyed by method id; each
                                    // value becomes one PaymentMethod, in the order the JSON
                                    // object yields its keys.
                                    for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
                                        String key = iter.next();
                                        Log.d("PaymentKey", key);
                                        JSONObject paymentJsonObject = jsonObject.getJSONObject(key);
                                        PaymentMethod paymentMethod = mObjectMapper.readValue(paymentJsonObject.toString(), PaymentMethod.class);
                                        mPaymentMethods.add(paymentMethod);
                                    }
                                    Log.d("PaymentMethods", mPaymentMethods.toString());
                                    // The cache stores an array rather than the keyed object,
                                    // which is the format LoadPaymentMethodsFromCache reads back.
                                    JSONArray paymentJsonArray = new JSONArray();
                                    for (PaymentMethod method : mPaymentMethods) {
                                        JSONObject paymentJsonObject = new JSONObject(mObjectMapper.writeValueAsString(method));
                                        paymentJsonArray.put(paymentJsonObject);
                                    }
                                    ObjectOutput out = new ObjectOutputStream(new FileOutputStream(new File(getCacheDir(), "") + File.separator + "payment_methods.json"));
                                    out.writeObject(paymentJsonArray.toString());
                                    out.close();
                                } catch (StringIndexOutOfBoundsException e) {
                                    Log.e("App", e.toString(), e);
                                }

                            }

                            @Override
                            public void onError(VolleyError volleyError, String tag) {

                            }

                            @Override
                            public void onOffline(String tag) {

                            }
                        },
                        TAG
                );
    }

    /**
     * Reads the payment_methods.json array written above and swaps the parsed methods into
     * mPaymentMethods on the main thread; a missing file or read error yields an empty list, which
     * then clears the field.
     */
    private class LoadPaymentMethodsFromCache extends AsyncTask<Void, Void, List<PaymentMethod>> {

        @Override
        protected List<PaymentMethod> doInBackground(Void... voids) {
            List<PaymentMethod> paymentMethods = new ArrayList<>();
            File paymentMethodsJsonFile = new File(getCacheDir() + File.separator + "payment_methods.json");
            if (paymentMethodsJsonFile.exists()) {
                try {
                    ObjectInputStream paymentMethodsInputStream = new ObjectInputStream(new FileInputStream(paymentMethodsJsonFile));
                    JSONArray paymentMethodsJsonArray = new JSONArray((String) paymentMethodsInputStream.readObject());
                    for (int i = 0; i < paymentMethodsJsonArray.length(); i++) {
                        JSONObject paymentJsonObject = paymentMethodsJsonArray.getJSONObject(i);
                        PaymentMethod paymentMethod = mObjectMapper.readValue(paymentJsonObject.toString(), PaymentMethod.class);
                        paymentMethods.add(paymentMethod);
                    }
                } catch (IOException | ClassNotFoundException | JSONException e) {
                    Log.e("App", e.getMessage(), e);
                }
            }
            return paymentMethods;
        }

        @Override
        protected void onPostExecute(List<PaymentMethod> paymentMethods) {
            mPaymentMethods.clear();
            mPaymentMethods.addAll(paymentMethods);
            paymentMethods.clear();
        }
    }

    /**
     * Requests product attributes for the current language, rebuilds mProductAttributes keyed by
     * slug, and caches the raw array under product_attributes.json.
     */
    private void getProductAttributesFromApi() {
        NetworkRequests
                .getRequest(
                        this,
                        HttpUrlBuilder.getSyvetorUrlBuilder()
                                .appendPath("products")
                                .appendPath("attributes")
                                .appendQueryParameter("locale", getDefaultLang() != null? getDefaultLang() : "fa")
                                .build()
                                .toString(),
                        true,
                        new NetworkListeners() {
                            @Override
                            public void onResponse(String response, String tag) throws IOException, JSONException {
                                try {
                                    // The same brace trimming as for payment methods; a response
                                    // without braces ends in the caught
                                    // StringIndexOutOfBoundsException and leaves the old map
                                    // untouched.
                                    JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                    JSONArray jsonArray = jsonObject.getJSONArray("product_attributes");
                                    mProductAttributes.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject attributeJsonObject = jsonArray.getJSONObject(i);
                                        ProductAttribute productAttribute = mObjectMapper.readValue(attributeJsonObject.toString(), ProductAttribute.class);
                                        // Attributes sharing a slug overwrite each other, so the
                                        // later one in the array is kept.
                                        mProductAttributes.put(productAttribute.getSlug(), productAttribute);
                                    }
                                    Log.d("App", "mProductAttributes "+mProductAttributes.toString());
                                    ObjectOutput out = new ObjectOutputStream(new FileOutputStream(new File(getCacheDir(), "") + File.separator + "product_attributes.json"));
                                    out.writeObject(jsonArray.toString());
                                    out.close();
                                } catch (StringIndexOutOfBoundsException e) {
                                    Log.e("App", e.toString(), e);
                                }

                            }

                            @Override
                            public void onError(VolleyError volleyError, String tag) {

                            }

                            @Override
                            public void onOffline(String tag) {

                            }
                        },
                        TAG
                );
    }

    /**
     * Starts Adjust in the production environment, then registers the callbacks that report
     * activity resume and pause to it.
     */
    private void initAdjust() {
        AdjustConfig adjustConfig = new AdjustConfig(this, "adjustAppToken", "production");
        Adjust.onCreate(adjustConfig);
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Asks the app builder service about expiry; the response text is compared as a whole, not
     * parsed as JSON.
     */
    private void getAppAvailability() {
        NetworkRequests.getRequest(
                this,
                HttpUrlBuilder.getAppBuilderUrl() + "expire?orderid=YOUR_ORDER_ID",
                false,
                new NetworkListeners() {
                    @Override
                    public void onResponse(String response, String tag) throws IOException, JSONException {
                        // Sets the flag to false when the body equals "true" ignoring case and to
                        // true for any other body, for example "false" or an empty string.
                        mAppIsAvailable = !response.equalsIgnoreCase("true");
                    }

                    @Override
                    public void onError(VolleyError volleyError, String tag) {

                    }

                    @Override
                    public void onOffline(String tag) {

                    }
                },
                TAG
        );
    }

    public boolean isAppIsAvailable() {
        return mAppIsAvailable;
    }

    /**
     * Requests order statuses for the current language and replaces mOrderStatuses with the key to
     * title pairs under "order_statuses", then caches that object.
     */
    private void getOrderStatusesFromServer() {
        NetworkRequests.getRequest(
                this,
                HttpUrlBuilder.getSyvetorUrlBuilder()
                .appendPath("orders")
                .appendPath("statuses")
                .appendQueryParameter("locale", getDefaultLang() != null? getDefaultLang() : "fa")
                .build()
                .toString(),
                true,
                new NetworkListeners() {
                    @Override
                    public void onResponse(String response, String tag) throws IOException, JSONException {
                        try {
                            // Uses the same brace trimming as the other requests; a body without
                            // braces is caught and leaves the current statuses unchanged.
                            JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                            jsonObject = jsonObject.getJSONObject("order_statuses");
                            mOrderStatuses.clear();
                            for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
                                String key = iter.next();
                                mOrderStatuses.put(key, jsonObject.getString(key));
                            }
                            Log.d("App", "mOrderStatuses: " + mOrderStatuses.toString());
                            ObjectOutput out = new ObjectOutputStream(new FileOutputStream(new File(getCacheDir(), "") + File.separator + "order_statuses.json"));
                            out.writeObject(jsonObject.toString());
                            out.close();
                        } catch (StringIndexOutOfBoundsException e) {
                            Log.e("App", e.toString(), e);
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError, String tag) {

                    }

                    @Override
                    public void onOffline(String tag) {

                    }
                },
                TAG
        );
    }

    /**
     * Falls back to the key itself, so an unknown status such as "processing" is shown as
     * "processing".
     */
    public String getOrderStatusTitle(String key) {
        return mOrderStatuses.containsKey(key)? mOrderStatuses.get(key) : key;
    }

    public ObjectMapper getObjectMapper() {
        return mObjectMapper;
    }

    public boolean isHasWalletPlugin() {
        return mHasWalletPlugin;
    }

    public boolean isHasIntroduceToFriendsPlugin() {
        return mHasIntroduceToFriendsPlugin;
    }

    public long getCustomerCredit() {
        return mCustomerCredit;
    }

    public void setCustomerCredit(long customerCredit) {
        mCustomerCredit = customerCredit;
    }

    /**
     * Fetches the plugin list for the shop's domain from the app builder service and updates every
     * plugin flag from it.
     */
    private void getAvailablePluginsFromApi() {
        Log.d("App", "getAvailablePluginsFromApi: "+HttpUrlBuilder.getAppBuilderUrl() + "pluginlist?domain=http://shop.example/");
        NetworkRequests.getRequest(
                this,
                HttpUrlBuilder.getAppBuilderUrl() + "pluginlist?domain=http://shop.example/",
                false,
                new NetworkListeners() {
                    @Override
                    public void onResponse(String response, String tag) throws IOException, JSONException {
                        try {
                            // The body must be one JSON object; a malformed body throws before any
                            // flag changes and is only logged, keeping the cached values.
                            JSONObject jsonObject = new JSONObject(response);
                            // Each key missing from the response reads as false, so a plugin
                            // absent from the list is turned off, not left at its cached value.
                            mHasWalletPlugin = jsonObject.optBoolean("wallet", false);
                            mHasIntroduceToFriendsPlugin = jsonObject.optBoolean("introduce_to_friends", false);
                            mHasBarcodeScannerPlugin = jsonObject.optBoolean("barcodescanner", false);
                            mHasEditCheckoutFieldsPlugin = jsonObject.optBoolean("edit_checkout_fields", false);
                            mHasStoreOpenSchedulePlugin = jsonObject.optBoolean("schedule", false);
                            mHasCustomRegisterFields = jsonObject.optBoolean("custom_register_fields", false);
                            mHasCustomTabs = jsonObject.optBoolean("custom_tab", false);
                            mHasNotificationsLog = jsonObject.optBoolean("notification_log", false);
                            mHasProductExpirationDatePlugin = jsonObject.optBoolean("product_expiration_date", false);
                            mHasGetShippingOnMapPlugin = jsonObject.optBoolean("get_shipping_on_map", false);
                            mHasFreeDownloadPlugin = jsonObject.optBoolean("free_download", false);
                            mHasEasyShoppingCartPlugin = jsonObject.optBoolean("easy_shopping_cart", false);
                            mHasBlogPlugin = jsonObject.optBoolean("blog", false);
                            mHasForceLoginPlugin = jsonObject.optBoolean("force_login", false);
                            mHasCatalogModePlugin = jsonObject.optBoolean("catalog_mode", false);
                            mHasLotteryPlugin = jsonObject.optBoolean("lottery", false);
                            mHasPostBuilderPlugin = jsonObject.optBoolean("post_builder", false);
                            mHasTimeToReceiveOrderPlugin = jsonObject.optBoolean("time_to_receive_order", false);
                            mHasTimeToSendOrderPlugin = jsonObject.optBoolean("time_to_send_order", false);
                            mHasAdjustTrackingPlugin = jsonObject.optBoolean("adjust_mobile_measurement", false);
                            mHasSMSLoginPlugin = jsonObject.optBoolean("login_with_sms", false);
                            mHasMultiLanguagePlugin = jsonObject.optBoolean("multi_language", false);
                            // The response keys differ from the preference keys, for example
                            // "schedule" is saved as has_store_open_schedule_plugin; both names
                            // must be changed together, or onCreate will read a different key than
                            // the one written.
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putBoolean("has_wallet_plugin", mHasWalletPlugin);
                            editor.putBoolean("has_introduce_to_friends_plugin", mHasIntroduceToFriendsPlugin);
                            editor.putBoolean("has_barcode_scanner_plugin", mHasBarcodeScannerPlugin);
                            editor.putBoolean("has_edit_checkout_fields_plugin", mHasEditCheckoutFieldsPlugin);
                            editor.putBoolean("has_store_open_schedule_plugin", mHasStoreOpenSchedulePlugin);
                            editor.putBoolean("has_custom_register_fields", mHasCustomRegisterFields);
                            editor.putBoolean("has_custom_tabs", mHasCustomTabs);
                            editor.putBoolean("has_notifications_log", mHasNotificationsLog);
                            editor.putBoolean("has_product_expiration_date_plugin", mHasProductExpirationDatePlugin);
                            editor.putBoolean("has_get_shipping_on_map_plugin", mHasGetShippingOnMapPlugin);
                            editor.putBoolean("has_free_download_plugin", mHasFreeDownloadPlugin);
                            editor.putBoolean("has_easy_shopping_cart_plugin", mHasEasyShoppingCartPlugin);
                            editor.putBoolean("has_blog_plugin", mHasBlogPlugin);
                            editor.putBoolean("has_force_login_plugin", mHasForceLoginPlugin);
                            editor.putBoolean("has_catalog_mode_plugin", mHasCatalogModePlugin);
                            editor.putBoolean("has_lottery_plugin", mHasLotteryPlugin);
                            editor.putBoolean("has_multi_language_plugin", mHasMultiLanguagePlugin);
                            editor.putBoolean("has_post_builder_plugin", mHasPostBuilderPlugin);
                            editor.putBoolean("has_time_to_receive_order_plugin", mHasTimeToReceiveOrderPlugin);
                            editor.putBoolean("has_time_to_send_order_plugin", mHasTimeToSendOrderPlugin);
                            editor.putBoolean("has_adjust_tracking_plugin", mHasAdjustTrackingPlugin);
                            editor.putBoolean("has_login_with_sms_plugin", mHasSMSLoginPlugin);
                            // apply writes the flags to disk in the background, and onCreate reads
                            // them back on the next launch.
                            editor.apply();
                        } catch (JSONException e) {
                            Log.e("App", e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError, String tag) {

                    }

                    @Override
                    public void onOffline(String tag) {

                    }
                },
                TAG
        );
    }

    public boolean isCouponEnable() {
        return mCouponEnable;
    }

    public boolean isCartRedirectAfterAdd() {
        return mCartRedirectAfterAdd;
    }

    public ShopOptionsV2 getShopOptions() {
        return mShopOptions;
    }

    public Typeface getIranSansRegularTypeFace() {
        return mIranSansRegularTypeFace;
    }

    public Typeface getIranSansBoldTypeFace() {
        return mIranSansBoldTypeFace;
    }

    /**
     * Copies coupon and cart redirect settings from the options, rebuilds drawer page entries when
     * menu pages are present, adds state names, and keeps the categories display type when the
     * options have none.
     */
    private void onShopOptionsLoaded() {
        Log.d("APP", "onShopOptionsLoaded");
        mCouponEnable = mShopOptions.isCouponIsEnable();
        mCartRedirectAfterAdd = mShopOptions.isWoocommerceCartRedirectAfterAdd();
        if (mShopOptions.getMenuPages() != null) {
            mStaticPagesInMenu.clear();
            for (MenuPage menuPage : mShopOptions.getMenuPages()) {
                DrawerMenuItem page = new DrawerMenuItem(DrawerMenuItem.Type.PAGE);
                page.setPageId(menuPage.getPageId());
                page.setTitle(menuPage.getTitle());
                mStaticPagesInMenu.add(page);
            }
            // The drawer listener is told only when the menu pages were rebuilt; if it is
            // registered later, it must read getStaticPagesInMenu itself.
            if (mDrawerAdapterListener != null) {
                mDrawerAdapterListener.onStaticPagesLoad();
            }
        }
        if (mShopOptions.getStates() != null) {
            // Entries are added without clearing, so a state missing from newer options keeps its
            // old name.
            for (State state : mShopOptions.getStates()) {
                mIranStates.put(state.getId(), state.getName());
            }
        }
        if (mShopOptions.getCategoriesPageDisplayType() != null) {
            mCategoriesPageDisplayType = mShopOptions.getCategoriesPageDisplayType();
        }
    }

    /**
     * Reapplies the saved locale before reading string resources so the symbol follows the chosen
     * language; shop options must be set with a non-null currency, because switching on a null
     * string throws NullPointerException.
     */
    public String getCurrencyString() {
        setConfiguration();
        String currencyString;
        switch (mShopOptions.getCurrency()) {
            case "IRT":
                currencyString = getResources().getString(R.string.irt);
                break;
            case "IRR":
                currencyString = getString(R.string.irr);
                break;
            case "OMR":
                currencyString = "Rial";
                break;
            case "USD":
                currencyString = "$";
                break;
            // Any unlisted currency code falls back to the same string as "IRT".
            default:
                currencyString = getString(R.string.irt);
                break;
        }
        return currencyString;
    }

    public String getHomePageCategoryType() {
        return mHomePageCategoryType;
    }

    public String getHomePageCategoryButtonText() {
        return mHomePageCategoryButtonText;
    }

    public List<Category> getHomePageCategoryList() {
        return mHomePageCategoryList;
    }

    public List<Banner> getHomePageBanners() {
        return mHomePageBanners;
    }

    /**
     * Every options change goes through onShopOptionsLoaded, so the derived fields always match
     * the options passed in.
     */
    public void setShopOptions(ShopOptionsV2 shopOptions) {
        mShopOptions = shopOptions;
        onShopOptionsLoaded();
    }

    public boolean isHasBarcodeScannerPlugin() {
        return mHasBarcodeScannerPlugin;
    }

    public boolean isDisplayBannersInHomePage() {
        return mDisplayBannersInHomePage;
    }

    public boolean isDisplayCategoriesInHomePage() {
        return mDisplayCategoriesInHomePage;
    }

    public boolean isDisplayRecentProductsInHomePage() {
        return mDisplayRecentProductsInHomePage;
    }

    public boolean isDisplayBestsellerProductsInHomePage() {
        return mDisplayBestsellerProductsInHomePage;
    }

    public List<Category> getHomePageSpecialCategories() {
        return new ArrayList<>();
    }

    public boolean isRestrictProductsInCartByCategory() {
        return mRestrictProductsInCartByCategory;
    }

    /**
     * Returns true at once when the schedule plugin is off or the options, schedule, enabled
     * status, times, today's entry or its hours are missing; otherwise the result depends on
     * today's hour ranges.
     */
    public boolean storeIsOpen() {
        if (!mHasStoreOpenSchedulePlugin) {
            return true;
        }
        if (mShopOptions == null) {
            return true;
        }
        if (mShopOptions.getScheduleTime() == null) {
            return true;
        }
        if (!mShopOptions.getScheduleTime().getStatus().equalsIgnoreCase("enable")) {
            return true;
        }
        if (mShopOptions.getScheduleTime().getTimes() == null) {
            return true;
        }
        ScheduleTimeEntry scheduleTime = null;
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Tehran");
        Calendar calendar = Calendar.getInstance(timeZone);
        // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 1 gives 0 to 6, which
        // must match the day values in the schedule entries.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        Log.d("App", "dayOfWeek: "+dayOfWeek);
        for (ScheduleTimeEntry scheduleTimeEntry : mShopOptions.getScheduleTime().getTimes()) {
            if (scheduleTimeEntry.getDay() == dayOfWeek) {
                scheduleTime = scheduleTimeEntry;
                break;
            }
        }
        if (scheduleTime == null) {
            return true;
        }
        if (scheduleTime.getHours() == null) {
            return true;
        }
        boolean acceptOrder = true;
        Date now = new Date();
        SimpleDateFormat startEndDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        SimpleDateFormat todayDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        todayDateFormat.setTimeZone(timeZone);

        // The store's current offset from UTC, such as "+0330", is appended to each time string.
        SimpleDateFormat offsetFormat = new SimpleDateFormat("Z", Locale.US);
        offsetFormat.setTimeZone(timeZone);
        String offset = offsetFormat.format(now);
        try {
            for (ScheduleTimeEntryHour hour : scheduleTime.getHours()) {
                // Each range's "HH:mm" start or end becomes a full timestamp for today in the
                // store's zone; for a start of "09:00" the string is today's date, then
                // "T09:00:00", then the offset. Hours given with seconds would fail to parse.
                String startString = todayDateFormat.format(calendar.getTime())+"T"+hour.getStart()+":00"+offset;
                String endString = todayDateFormat.format(calendar.getTime())+"T"+hour.getEnd()+":00"+offset;
                Log.d("App", "Start: "+startString+", End: "+endString);
                Date start = startEndDateFormat.parse(startString);
                Date end = startEndDateFormat.parse(endString);
                Log.d("App", "Start: "+start.getTime()+", End: "+end.getTime()+", Now: "+now.getTime());
                // Both ends are inclusive; at the first range that contains the current time the
                // result becomes false and the loop stops, otherwise it stays true.
                if (now.getTime() >= start.getTime() && now.getTime() <= end.getTime()) {
                    acceptOrder = false;
                    break;
                }
            }
        } catch (ParseException e) {
            Log.e("APP", e.getMessage(), e);
        }
        Log.d(TAG, "storeIsOpen: " + acceptOrder);
        return acceptOrder;
    }

    /**
     * Returns the schedule's message, or null when options or the schedule are missing; it does
     * not check whether the store is closed.
     */
    public String getStoreCloseMessage() {
        if (mShopOptions == null) {
            return null;
        }
        if (mShopOptions.getScheduleTime() == null) {
            return null;
        }
        return mShopOptions.getScheduleTime().getMessage();
    }

    public boolean isHasStoreOpenSchedulePlugin() {
        return mHasStoreOpenSchedulePlugin;
    }

    public boolean isHasEditCheckoutFieldsPlugin() {
        return mHasEditCheckoutFieldsPlugin;
    }

    public boolean isHasCustomRegisterFields() {
        return mHasCustomRegisterFields;
    }

    public String getCategoriesPageDisplayType() {
        return mCategoriesPageDisplayType;
    }

    public boolean isHasCustomTabs() {
        return mHasCustomTabs;
    }

    public boolean isHasNotificationsLog() {
        return mHasNotificationsLog;
    }

    public boolean isHasProductExpirationDatePlugin() {
        return mHasProductExpirationDatePlugin;
    }

    public boolean isHasGetShippingOnMapPlugin() {
        return mHasGetShippingOnMapPlugin;
    }

    public boolean isHasFreeDownloadPlugin() {
        return mHasFreeDownloadPlugin;
    }

    /**
     * Returns downloaded states when any exist; otherwise reads them from shop options, which must
     * then be non-null.
     */
    public List<State> getStates() {
        if (mStates != null && mStates.size() > 0) {
            return mStates;
        }
        return getShopOptions().getStates();
    }

    /**
     * Read from preferences on each call rather than cached, returning null when no language was
     * ever saved.
     */
    public String getDefaultLang() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("default_lang", null);
    }

    public void setDefaultLang(String lang) {
        // apply updates the in-memory preferences at once, so setConfiguration then reads the new
        // language.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("default_lang", lang).apply();
        setConfiguration();
    }

    public boolean isHasEasyShoppingCartPlugin() {
        return mHasEasyShoppingCartPlugin;
    }

    public boolean isHasBlogPlugin() {
        return mHasBlogPlugin;
    }

    public boolean isHasForceLoginPlugin() {
        return mHasForceLoginPlugin;
    }

    public boolean isHasCatalogModePlugin() {
        return mHasCatalogModePlugin;
    }

    public boolean isHasLotteryPlugin() {
        return mHasLotteryPlugin;
    }

    public boolean isHasMultiLanguagePlugin() {
        return mHasMultiLanguagePlugin;
    }

    public void applyCouponToShoppingCart(String code, CouponCodeApplyListener listener) {

    }

    public void setAppLatestVersion(int appLatestVersion) {
        this.mAppLatestVersion = appLatestVersion;
    }

    public int getAppLatestVersion() {
        return mAppLatestVersion;
    }

    /**
     * Returns 0 when the package info cannot be found.
     */
    public int getAppVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("App", e.getMessage(), e);
        }
        return 0;
    }

    /**
     * Catalog mode needs both the plugin flag and the shop option to be set, and is off while
     * options are null.
     */
    public boolean appIsInCatalogMode() {
        return isHasCatalogModePlugin() && mShopOptions != null && mShopOptions.isCatalogMode();
    }

    public boolean isHasPostBuilderPlugin() {
        return mHasPostBuilderPlugin;
    }

    /**
     * True only with the plugin flag, loaded options, a receive setting and a status of "enable"
     * in any letter case.
     */
    public boolean isHasTimeToReceiveOrderPlugin() {
        return mHasTimeToReceiveOrderPlugin && mShopOptions != null && mShopOptions.getOrderReceiveSetting() != null && mShopOptions.getOrderReceiveSetting().getStatus().equalsIgnoreCase("enable");
    }

    /**
     * Same rule as for receive time, applied to the send setting.
     */
    public boolean isHasTimeToSendOrderPlugin() {
        return mHasTimeToSendOrderPlugin && mShopOptions != null && mShopOptions.getOrderSendSetting() != null && mShopOptions.getOrderSendSetting().getStatus().equalsIgnoreCase("enable");
    }

    public boolean isHasAdjustTrackingPlugin() {
        return mHasAdjustTrackingPlugin;
    }

    public boolean homePageHasSpecialCategories() {
        return false;
    }

    public String getHomePageRecentProductsBannerImage() {
        return null;
    }

    public String getHomePageBestSellersProductsBannerImage() {
        return null;
    }
}
