/*
 * Binds the stub server's shop options with the app's mapper and checks what each nested model
 * receives. It then installs them with setShopOptions and checks the menu pages and the state map
 * derived from them. The options node is captured at startup, and the fallback test edits a deep
 * copy to try other values for cart_button_type and blog_type.
 */
package com.syvetor.store.wooplazamode.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syvetor.store.wooplazamode.AppContainer;
import com.syvetor.store.wooplazamode.StubStoreTest;
import com.syvetor.store.wooplazamode.activity.BlogActivityNew.BlogType;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The stub's shop options as the app's ObjectMapper binds them, and what setShopOptions takes from them. */
public class ShopOptionsV2Test extends StubStoreTest {
    /**
     * The server's options node by reference; the test that edits options works on a copy.
     */
    private static ObjectNode sOptions;

    @BeforeClass
    public static void start() throws Exception {
        startServer(data -> sOptions = (ObjectNode) data.get("options"));
    }

    private static ShopOptionsV2 parse(ObjectNode options) throws Exception {
        // Written to text and read back by the app's mapper, so its mapping rules apply.
        return app().getObjectMapper().readValue(options.toString(), ShopOptionsV2.class);
    }

    @Test
    public void stubOptionsBindEveryModelAndFillPagesAndStates() throws Exception {
        ShopOptionsV2 options = parse(sOptions);
        assertEquals("ارسال رایگان برای خریدهای بالای ۵۰۰ هزار تومان", options.getPinnedMessage().getMessage());
        ScheduleTime schedule = options.getScheduleTime();
        assertEquals("disable", schedule.getStatus());
        assertEquals("فروشگاه در حال حاضر تعطیل است.", schedule.getMessage());
        assertEquals(0, schedule.getTimes().get(0).getDay());
        assertEquals("00:00", schedule.getTimes().get(0).getHours().get(0).getStart());
        assertEquals("23:59", schedule.getTimes().get(0).getHours().get(0).getEnd());
        LoginField mobile = options.getCustomLoginFields().get(0);
        // Name, type and title joined so that one assertion checks all three.
        assertEquals("username_login mobile شماره موبایل", mobile.getName() + " " + mobile.getType() + " " + mobile.getTitle());
        assertEquals("disable", options.getOrderReceiveSetting().getStatus());
        assertEquals("disable", options.getOrderSendSetting().getStatus());
        assertNotNull(options.getIntroduceToFriends());
        assertNotNull(options.getHomepageConfig());
        assertEquals(1, options.getLanguagesList().size());
        assertEquals(1, options.getCustomCheckoutFields().get("billing").size());
        assertEquals(1, options.getCustomRegisterFields().size());
        assertEquals("keyboard", options.getCartButtonType());
        assertEquals(BlogType.POSTS, options.getBlogType());

        AppContainer app = app();
        app.setShopOptions(options);
        // setShopOptions derives the menu's static pages; the stub has one, page 2.
        DrawerMenuItem page = app.getStaticPagesInMenu().get(0);
        assertEquals(1, app.getStaticPagesInMenu().size());
        assertEquals("2 درباره ما", page.getPageId() + " " + page.getTitle());
        Map<String, String> states = new HashMap<>();
        states.put("THR", "تهران");
        states.put("ESF", "اصفهان");
        states.put("FRS", "فارس");
        // The states come out as a map from code to name.
        assertEquals(states, app.getIranStates());
    }

    @Test
    public void unknownCartButtonAndBlogTypesFallBack() throws Exception {
        // Each put changes this same copy and returns it, so every parse below sees all edits made
        // so far.
        ObjectNode options = sOptions.deepCopy();
        // All four known values come back unchanged.
        for (String type : new String[]{"keyboard", "simple_button", "toggle", "none"}) {
            assertEquals(type, parse(options.put("cart_button_type", type)).getCartButtonType());
        }
        // Matching is case-sensitive: "Toggle" falls back to simple_button, and so does null.
        assertEquals("simple_button", parse(options.put("cart_button_type", "Toggle")).getCartButtonType());
        assertEquals("simple_button", parse(options.putNull("cart_button_type")).getCartButtonType());
        assertEquals(BlogType.CATEGORIES, parse(options.put("blog_type", "categories")).getBlogType());
        // An unknown blog type falls back to POSTS.
        assertEquals(BlogType.POSTS, parse(options.put("blog_type", "tags")).getBlogType());
    }
}
