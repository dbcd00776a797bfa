/*
 * Drives the application object against a stub server whose data the class setup edits: the
 * schedule plugin is turned on, the options' own state list is emptied and every day is scheduled
 * from 00:00 to 24:00. Each test sets up the splash or builds a new application, then polls with
 * await until the network answers have run on the main looper. It then checks options, states,
 * order-status titles, attributes, the cached cart and favourites, notification intents, language,
 * the schedule, toolbar pages and the request queue. sData keeps the edited tree, so tests read
 * products and options from it, and setOffline removes the active network so later requests take
 * the offline path.
 */
package com.syvetor.store.wooplazamode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.onesignal.OneSignal;
import com.syvetor.store.wooplazamode.activity.CartActivity;
import com.syvetor.store.wooplazamode.activity.SplashActivity;
import com.syvetor.store.wooplazamode.interfaces.NetworkListeners;
import com.syvetor.store.wooplazamode.model.BlogPost;
import com.syvetor.store.wooplazamode.model.Product;
import com.syvetor.store.wooplazamode.model.ShopOptionsV2;
import com.syvetor.store.wooplazamode.model.ShoppingCart;
import com.syvetor.store.wooplazamode.model.State;
import com.syvetor.store.wooplazamode.utils.HttpUrlBuilder;
import com.syvetor.store.wooplazamode.utils.NetworkRequests;

import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The app's start against the stub server, with the schedule plugin on and a schedule covering all of every day. */
public class AppContainerTest extends StubStoreTest {
    /**
     * The close message put into every schedule built here; scheduleClosesTheStoreDuringItsHours
     * compares getStoreCloseMessage() against it.
     */
    private static final String CLOSED = "فروشگاه در حال حاضر تعطیل است.";
    /**
     * Set once by the server-start callback and read by several tests. It is the same edited tree
     * the stub server was written from, so a product taken from it matches what the server serves.
     * Tests deep-copy its options before changing them, so the shared tree stays as served.
     */
    private static ObjectNode sData;

    @BeforeClass
    public static void start() throws Exception {
        // Runs once before the class's tests. The lambda edits the parsed data before startServer
        // writes it to a temporary file, so the server serves these edits.
        startServer(data -> {
            sData = data;
            ((ObjectNode) data.get("plugins")).put("schedule", true);
            ObjectNode options = (ObjectNode) data.get("options");
            options.putArray("states"); // so getStates() shows the downloaded states, not the options' ones
            // A 00:00 to 24:00 window on all seven days covers any moment, so tests that need the
            // schedule to be active get it whenever they run.
            options.set("schedule_time", schedule("00:00", "24:00"));
        });
    }

    /** An enabled schedule with the same hours on every day, so a change of day during a test does not matter. */
    private static ObjectNode schedule(String start, String end) {
        // Builds a schedule_time node with status enable and the CLOSED message; times gets one
        // entry per day from 0 to 6, each with a single hours range.
        ObjectNode schedule = new ObjectMapper().createObjectNode().put("status", "enable").put("message", CLOSED);
        ArrayNode times = schedule.putArray("times");
        for (int day = 0; day < 7; day++) {
            // For day 3 with start 18:00 and end 19:00 this adds {day:3, hours:[{start:18:00,
            // end:19:00}]}.
            times.addObject().put("day", day).putArray("hours").addObject().put("start", start).put("end", end);
        }
        return schedule;
    }

    /**
     * Converts an edited options tree with the app's own ObjectMapper, so setShopOptions gets the
     * same object a parsed server answer would give.
     */
    private static ShopOptionsV2 options(ObjectNode options) throws Exception {
        return app().getObjectMapper().treeToValue(options, ShopOptionsV2.class);
    }

    private static void setOffline() {
        // With no active network info, the app's connectivity check reports offline for the rest
        // of this test.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void startLoadsTheServersAnswersAndKeepsThePluginFlags() {
        AppContainer app = app();
        // Setting up the splash comes first; the answers then arrive separately on the main
        // looper, so await polls until all of them have landed.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The last clause waits until the title for processing is no longer the raw key, which is
        // how the order-status titles are known to have loaded.
        await(() -> app.getShopOptions() != null && !app.getStates().isEmpty() && !app.getProductAttributes().isEmpty()
                && app.isHasStoreOpenSchedulePlugin() && !"processing".equals(app.getOrderStatusTitle("processing")));
        assertEquals("IRT", app.getShopOptions().getCurrency());
        List<String> states = new ArrayList<>();
        for (State state : app.getStates()) states.add(state.getId() + " " + state.getName());
        // The states come from the downloaded list in the server's order, because the setup
        // emptied the options' list.
        assertEquals(Arrays.asList("THR تهران", "ESF اصفهان", "FRS فارس"), states);
        assertEquals("در حال انجام", app.getOrderStatusTitle("processing"));
        assertEquals(new HashSet<>(Arrays.asList("pa_color", "pa_size")), app.getProductAttributes().keySet());
        assertEquals(Arrays.asList("قرمز", "آبی"), app.getProductAttributes().get("pa_color").getOptions());
        // The plugin flag is also written to default shared preferences under
        // has_store_open_schedule_plugin, which a later start can read back.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("has_store_open_schedule_plugin", false));
        // Only the schedule plugin was turned on in the setup; the force-login flag stays false.
        assertFalse(app.isHasForceLoginPlugin());
    }

    @Test
    public void restartKeepsCartFavouritesSessionAndPluginFlags() throws Exception {
        AppContainer app = app();
        // Waits for the first start's plugin answer, so the flag is in preferences before the
        // restart.
        await(app::isHasStoreOpenSchedulePlugin);
        ObjectMapper mapper = app.getObjectMapper();
        // A cart with three of product 2 is written to the cache; the next start must read this
        // line back.
        app.setShoppingCart(mapper.readValue("{\"line_items\":[{\"product_id\":2,\"quantity\":3}]}", ShoppingCart.class));
        app.syncShoppingCartWithCache();
        // The first product in the served data, which has id 1, as the later checks show.
        Product product = mapper.treeToValue(sData.get("products").get(0), Product.class);
        app.getFavoriteProducts().put(product.getId(), product);
        app.syncFavoriteProductsWithCache();
        // Setting a user id is what makes userIsLoggedIn() true after the restart.
        app.getUserSession().setUserId(5);
        // The next start: no singletons left from the last run, the same files, and offline, so only what was kept counts.
        ReflectionHelpers.setStaticField(UserSession.class, "sInstance", null);
        setOffline();
        // A fresh AppContainer is attached to the same base context, so it sees the same files and
        // preferences, and then onCreate runs as on a real start.
        AppContainer next = new AppContainer();
        // attach is not public, so it is called through reflection on Application; without it the
        // new instance would have no base context.
        ReflectionHelpers.callInstanceMethod(Application.class, next, "attach",
                ClassParameter.from(Context.class, app.getBaseContext()));
        next.onCreate();
        // Offline, the count of 3 and favourite id 1 can only come from the cache files and
        // preferences written before.
        await(() -> next.getItemsInCartCount() == 3 && next.productIsInFavorites(1));
        assertEquals(2, next.getShoppingCart().getLineItems().get(0).getProductId());
        assertEquals("تی‌شرت نخی", next.getFavoriteProducts().get(1).getTitle());
        assertTrue(next.getUserSession().userIsLoggedIn());
        // The flag is read back from preferences, since no network answer can arrive offline.
        assertTrue(next.isHasStoreOpenSchedulePlugin());
    }

    @Test
    public void openedNotificationOpensTheSplashWithWhatItCarries() throws Exception {
        AppContainer app = app();
        // A product notification carries the product JSON as a string and starts the splash.
        // viaParcel reproduces the intent's trip to the activity, so the Parcels-wrapped product
        // is checked after unmarshalling.
        OneSignal.openNotification(new JSONObject().put("type", "product").put("product", sData.get("products").get(2).toString()));
        Intent intent = viaParcel(shadowOf(app).getNextStartedActivity());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        Product product = Parcels.unwrap(intent.getParcelableExtra(SplashActivity.EXTRA_PRODUCT));
        assertEquals(3, product.getId());
        assertEquals("کفش ورزشی", product.getTitle());

        // A post notification carries the blog post as a JSON string, and it arrives as a
        // Serializable extra.
        OneSignal.openNotification(new JSONObject().put("type", "post").put("post", "{\"id\":7,\"title\":\"حراج\",\"content\":\"متن\"}"));
        BlogPost post = (BlogPost) viaParcel(shadowOf(app).getNextStartedActivity()).getSerializableExtra(SplashActivity.EXTRA_POST);
        assertEquals(7, post.getId());
        assertEquals("حراج", post.getTitle());

        // A null payload, an empty one and an unhandled type each still open the splash, but with
        // no extras at all.
        for (JSONObject data : new JSONObject[]{null, new JSONObject(), new JSONObject().put("type", "coupon")}) {
            OneSignal.openNotification(data);
            Intent plain = shadowOf(app).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), plain.getComponent().getClassName());
            assertNull(plain.getExtras());
        }

        // The splash given the product: the licence refuses, so it says so and shows no buy dialog.
        await(() -> !app.isAppIsAvailable());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Waiting for options makes sure the splash has finished its start-up path before its
        // message is read.
        await(() -> app.getShopOptions() != null);
        assertEquals(app.getString(R.string.app_not_available),
                ((TextView) splash.findViewById(R.id.splash_message)).getText().toString());
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("buy"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void languageFollowsTheSavedChoiceAndIsFarsiWithoutOne() {
        AppContainer app = app();
        assertNull(app.getDefaultLang());
        assertEquals("fa", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // setDefaultLang stores the choice and updates the resources' configuration at once, with
        // no restart needed.
        app.setDefaultLang("en");
        assertEquals("en", app.getDefaultLang());
        assertEquals("en", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void scheduleClosesTheStoreDuringItsHours() throws Exception {
        AppContainer app = app();
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> app.getShopOptions() != null && app.isHasStoreOpenSchedulePlugin());
        // Early in Tehran's day the device goes to UTC-12, later in the day to UTC+14. At Tehran
        // 10:00 the device reads 18:30 of the previous day; at 20:00 it reads 06:30 of the next
        // day, so the device's date differs from Tehran's either way.
        boolean early = LocalTime.now(ZoneId.of("Asia/Tehran")).getHour() < 15;
        // Kept so the finally block restores the JVM default zone for later tests.
        TimeZone device = TimeZone.getDefault();
        // A device in a far zone, where the date is not Tehran's: the schedule is still read in Tehran time.
        TimeZone.setDefault(TimeZone.getTimeZone(early ? "Etc/GMT+12" : "Pacific/Kiritimati"));
        try {
            // Today's hours cover now: storeIsOpen() answers false (orders are not accepted).
            assertFalse(app.storeIsOpen());
            assertEquals(CLOSED, app.getStoreCloseMessage());
            ObjectNode options = sData.get("options").deepCopy();
            // A one-hour window that cannot contain the current Tehran time: 18:00 to 19:00 when
            // it is before 15:00, and 06:00 to 07:00 when it is 15:00 or later.
            options.set("schedule_time", early ? schedule("18:00", "19:00") : schedule("06:00", "07:00"));
            // setShopOptions replaces the schedule at once, so storeIsOpen reads the new hours
            // without a reload.
            app.setShopOptions(options(options));
            assertTrue(app.storeIsOpen());
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void staticPagesJoinTheToolbarMenuWhenOptionsLoad() throws Exception {
        AppContainer app = app();
        ObjectNode options = sData.get("options").deepCopy();
        // The pages are removed so the cart opens with an empty menu, and kept so they can be set
        // back later.
        JsonNode pages = options.remove("menu_pages");
        app.setShopOptions(options(options));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) cart.findViewById(R.id.toolbar);
        // A condition that is true at once idles the main looper a single time, letting pending
        // menu work run before the count is checked.
        await(() -> true);
        assertEquals(0, toolbar.getMenu().size());
        options.set("menu_pages", pages);
        // Setting the options again with the pages makes the already open toolbar gain one item,
        // so the menu follows later option changes.
        app.setShopOptions(options(options));
        await(() -> toolbar.getMenu().size() == 1);
        Menu menu = toolbar.getMenu();
        assertEquals("درباره ما", menu.getItem(0).getTitle().toString());
        // Choosing the item opens the store URL with page_id 2 in an ACTION_VIEW intent.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Intent browser = shadowOf(cart).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(sServer.getStoreUrl() + "?page_id=2", browser.getDataString());
    }

    @Test
    public void networkRequestsKeepTheErrorBodyAndSendNothingOffline() {
        AppContainer app = app();
        List<String> calls = new ArrayList<>();
        List<Object> queued = new ArrayList<>();
        NetworkListeners listener = new NetworkListeners() {
            @Override
            public void onResponse(String response, String tag) {
                calls.add("response " + tag);
            }

            @Override
            public void onError(VolleyError error, String tag) {
                // Records the status code and whether the raw body still holds an error field,
                // showing that onError gets the server's body unchanged.
                calls.add("error " + tag + " " + error.networkResponse.statusCode + " "
                        + new String(error.networkResponse.data, StandardCharsets.UTF_8).contains("\"error\""));
            }

            @Override
            public void onOffline(String tag) {
                calls.add("offline " + tag);
            }
        };
        // Records the tag of every request the queue accepts, so the test can show that the
        // offline call never reaches it.
        RequestQueue.RequestEventListener events = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.add(request.getTag());
        };
        RequestQueue queue = NetworkRequests.getRequestQueue(app);
        queue.addRequestEventListener(events);
        try {
            // A variations URL for product 99, which the stub server answers with 404.
            String url = HttpUrlBuilder.getSyvetorUrlBuilder().appendPath("products").appendPath("99")
                    .appendPath("variations").build().toString();
            NetworkRequests.getRequest(app, url, true, listener, "unknown product");
            await(() -> !calls.isEmpty());
            // After going offline the second call reports onOffline before it returns, which is
            // why calls is checked without another await.
            setOffline();
            NetworkRequests.getRequest(app, url, true, listener, "offline");
            assertEquals(Arrays.asList("error unknown product 404 true", "offline offline"), calls);
            assertEquals(Arrays.asList((Object) "unknown product"), queued);
        } finally {
            // Removed in finally, so a failed assertion does not leave the listener on the queue
            // for later tests.
            queue.removeRequestEventListener(events);
        }
    }
}
