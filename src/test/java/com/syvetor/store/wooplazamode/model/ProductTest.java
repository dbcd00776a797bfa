/*
 * Checks Product's price text, discount percent, variation options and lookup, sale-period status
 * and parcel round trip. The products are the stub server's, captured at startup. product()
 * deep-copies one, lets the test edit its JSON and parses it with the app's mapper, so every case
 * starts from the unedited stub. sale() writes a sale price, the flag and dates in Unix seconds
 * relative to the current clock, so every period is measured from when the test runs. All
 * sale-period checks are made in the Tehran time zone.
 */
package com.syvetor.store.wooplazamode.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syvetor.store.wooplazamode.StubStoreTest;
import com.syvetor.store.wooplazamode.activity.SplashActivity;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.parceler.Parcels;

/** Product's price, variation, sale-period and parcel rules, on the stub's products as the store sends them. */
public class ProductTest extends StubStoreTest {
    private static final String TEHRAN = "Asia/Tehran";
    /**
     * US grouping uses commas, so 120000 prints as 120,000 whatever the default locale.
     */
    private static final NumberFormat FORMAT = NumberFormat.getIntegerInstance(Locale.US);
    /**
     * The server's data by reference; it is only ever deep-copied, never edited.
     */
    private static ObjectNode sData;

    @BeforeClass
    public static void start() throws Exception {
        startServer(data -> sData = data);
    }

    /** The stub's product at {@code index} (2 is the variable one), changed by {@code edit}, parsed by the app. */
    private static Product product(int index, Consumer<ObjectNode> edit) throws Exception {
        // index is a position in the products array, not a product id.
        ObjectNode json = sData.get("products").get(index).deepCopy();
        edit.accept(json);
        // Parsed from text by the app's mapper, so the app's own mapping rules apply.
        return app().getObjectMapper().readValue(json.toString(), Product.class);
    }

    private static ObjectNode variation(ObjectNode product, int index) {
        return (ObjectNode) product.get("variations").get(index);
    }

    /** A sale price below the regular one, the on-sale flag, and dates the given hours from now. */
    private static void sale(ObjectNode json, boolean onSale, long fromHours, long toHours) {
        // Seconds since the epoch; negative hours put a date in the past, so -1 and 1 make a
        // window from an hour ago to an hour from now.
        long now = System.currentTimeMillis() / 1000;
        json.put("sale_price", 100000).put("on_sale", onSale)
                .put("_sale_price_dates_from", now + fromHours * 3600).put("_sale_price_dates_to", now + toHours * 3600);
    }

    @Test
    public void variablePricesDiscountAndVariationChoices() throws Exception {
        Product stub = product(2, json -> { });
        // A variable product shows the range from its lowest to its highest variation price.
        assertEquals("120,000 - 130,000 IRT", stub.getPriceText(FORMAT, "IRT"));
        // With one variation out of stock and another not purchasable, only the remaining one
        // counts, so the range collapses to a single price.
        assertEquals("120,000 IRT", product(2, json -> {
            variation(json, 1).put("in_stock", false);
            variation(json, 2).put("purchaseable", false);
        }).getPriceText(FORMAT, "IRT"));
        // With no variations the text is empty.
        assertEquals("", product(2, json -> json.putArray("variations")).getPriceText(FORMAT, "IRT"));
        // All three variations cost 130000, one is on sale at 100000 and the third is out of
        // stock, so the range runs from 100000 to 130000.
        Product onSale = product(2, json -> {
            for (int i = 0; i < 3; i++) variation(json, i).put("price", 130000).put("regular_price", 130000);
            variation(json, 1).put("price", 100000).put("sale_price", 100000).put("on_sale", true);
            variation(json, 2).put("in_stock", false);
        });
        assertEquals("100,000 - 130,000 IRT", onSale.getPriceText(FORMAT, "IRT"));
        // 100000 offered against 130000: 23.08% rounds to 23.
        assertEquals(23, onSale.getDiscountPercent());
        // The first stub product's own prices give 20.
        assertEquals(20, product(0, json -> { }).getDiscountPercent());

        // Adds options that have no variation, variation 14 with an empty colour and variation 15
        // with a null regular price, to show which options survive generateVariations.
        Product product = product(2, json -> {
            ((ArrayNode) json.get("attributes").get(0).get("options")).add("green");
            ((ArrayNode) json.get("attributes").get(1).get("options")).add("44").add("46").add("خیلی بزرگ");
            ArrayNode variations = (ArrayNode) json.get("variations");
            // Any colour in the WooCommerce slug of the Persian size; and a size with no regular price.
            ObjectNode any = variations.addObject().put("id", 14).put("price", 140000).put("regular_price", 140000)
                    .put("in_stock", true).put("purchaseable", true);
            any.putArray("attributes").add(attribute("pa_color", "")).add(attribute("pa_size", "%d8%ae%db%8c%d9%84%db%8c-%d8%a8%d8%b2%d8%b1%da%af"));
            ObjectNode unpriced = variations.addObject().put("id", 15).putNull("regular_price");
            unpriced.putArray("attributes").add(attribute("pa_color", "red")).add(attribute("pa_size", "44"));
        });
        product.generateVariations();
        // Green comes in through variation 14, whose empty colour counts for every colour. Size 46
        // has no variation and 44 only the unpriced one, so neither appears, while the Persian
        // size matches variation 14's encoded slug.
        assertEquals(new HashSet<>(Arrays.asList("red", "blue", "green")), product.getVariationsOptions().get("pa_color").keySet());
        assertEquals(new HashSet<>(Arrays.asList("40", "42", "خیلی بزرگ")), product.getVariationsOptions().get("pa_size").keySet());

        assertEquals(12, product.findVariationByAttributes(choice("pa_color", "red", "pa_size", "42")).getId());
        // Attribute slugs and options are compared without regard to case.
        assertEquals(13, product.findVariationByAttributes(choice("PA_COLOR", "Blue", "pa_size", "42")).getId());
        assertEquals(14, product.findVariationByAttributes(choice("pa_color", "green", "pa_size", "خیلی بزرگ")).getId());
        // A combination with no variation, or an attribute the product lacks, gives null.
        assertNull(product.findVariationByAttributes(choice("pa_color", "blue", "pa_size", "40")));
        assertNull(product.findVariationByAttributes(choice("pa_color", "red", "pa_weight", "1")));
    }

    private static ObjectNode attribute(String slug, String option) {
        return app().getObjectMapper().createObjectNode().put("slug", slug).put("option", option);
    }

    private static Map<String, String> choice(String slug1, String option1, String slug2, String option2) {
        Map<String, String> choice = new HashMap<>();
        choice.put(slug1, option1);
        choice.put(slug2, option2);
        return choice;
    }

    @Test
    public void salePeriodsOfSimpleAndVariableProducts() throws Exception {
        // The stub's first product has no sale dates.
        assertEquals(ProductOnSalesPeriodStatus.NOT_ON_SALE, product(0, json -> { }).getProductOnSalesPeriodStatus(TEHRAN));
        // Flagged and inside the window gives ON_SALE, a window ahead gives SOON, and a window
        // already past gives EXPIRED.
        assertEquals(ProductOnSalesPeriodStatus.ON_SALE, product(0, json -> sale(json, true, -1, 1)).getProductOnSalesPeriodStatus(TEHRAN));
        assertEquals(ProductOnSalesPeriodStatus.SOON, product(0, json -> sale(json, false, 1, 2)).getProductOnSalesPeriodStatus(TEHRAN));
        assertEquals(ProductOnSalesPeriodStatus.EXPIRED, product(0, json -> sale(json, false, -2, -1)).getProductOnSalesPeriodStatus(TEHRAN));
        // Inside its dates but not flagged on sale by the store; an end of zero is no end.
        assertEquals(ProductOnSalesPeriodStatus.NOT_ON_SALE, product(0, json -> sale(json, false, -1, 1)).getProductOnSalesPeriodStatus(TEHRAN));
        assertEquals(ProductOnSalesPeriodStatus.NOT_ON_SALE, product(0, json -> {
            sale(json, false, -1, 1);
            json.put("_sale_price_dates_to", 0);
        }).getProductOnSalesPeriodStatus(TEHRAN));
        // specialSalesStarted is true inside the window even when the status says NOT_ON_SALE, and
        // false before the start.
        assertTrue(product(0, json -> sale(json, false, -1, 1)).specialSalesStarted(TEHRAN));
        assertFalse(product(0, json -> sale(json, false, 1, 2)).specialSalesStarted(TEHRAN));
        // A sale price not below the regular one is no sale, whatever the dates.
        assertEquals(ProductOnSalesPeriodStatus.NOT_ON_SALE, product(0, json -> {
            sale(json, true, -1, 1);
            json.put("sale_price", 150000);
        }).getProductOnSalesPeriodStatus(TEHRAN));

        // A variable product's status comes from its variations: one past sale gives EXPIRED, a
        // future one added gives SOON, and a current flagged one added gives ON_SALE.
        assertEquals(ProductOnSalesPeriodStatus.NOT_ON_SALE, product(2, json -> { }).getProductOnSalesPeriodStatus(TEHRAN));
        Product expired = product(2, json -> sale(variation(json, 0), false, -3, -2));
        assertEquals(ProductOnSalesPeriodStatus.EXPIRED, expired.getProductOnSalesPeriodStatus(TEHRAN));
        Product soon = product(2, json -> {
            sale(variation(json, 0), false, -3, -2);
            sale(variation(json, 1), false, 1, 5);
        });
        assertEquals(ProductOnSalesPeriodStatus.SOON, soon.getProductOnSalesPeriodStatus(TEHRAN));
        // The product's end is its variations' latest end.
        assertEquals(soon.getVariations().get(1).getSalePriceEndDate(TEHRAN), soon.getSalePriceEndDate(TEHRAN));
        assertEquals(ProductOnSalesPeriodStatus.ON_SALE, product(2, json -> {
            sale(variation(json, 0), false, -3, -2);
            sale(variation(json, 1), false, 1, 5);
            sale(variation(json, 2), true, -1, 1);
        }).getProductOnSalesPeriodStatus(TEHRAN));
    }

    @Test
    public void productComesBackWholeFromTheNotificationIntentsParcel() throws Exception {
        // Fills fields the stub lacks: an image, custom fields taken from the stub product at
        // index 3, dimensions, empty custom tabs, featured_src, the order step and a current sale
        // on one variation.
        Product product = product(2, json -> {
            json.putArray("images").addObject().put("id", 1).put("src", "http://shop.example/a b.jpg");
            json.set("product_custom_fields", sData.get("products").get(3).get("product_custom_fields"));
            json.putObject("dimensions").put("length", "10");
            json.putArray("custom_tabs");
            json.put("featured_src", "http://shop.example/a b.jpg").put("_syvetor_step_product_count_order", 2);
            sale(variation(json, 1), true, -1, 1);
        });
        // Generated variation options and an in-cart quantity are set before the round trip.
        product.generateVariations();
        product.setQtyInCart(3);

        // The notification intent goes through viaParcel, and the product is unwrapped with
        // Parceler from EXTRA_PRODUCT.
        Intent intent = viaParcel(SplashActivity.newNotificationIntent(app(), product));
        Product copy = Parcels.unwrap(intent.getParcelableExtra(SplashActivity.EXTRA_PRODUCT));

        // The copy is a different object, yet equal to the original field by field as the app's
        // mapper serialises them.
        assertNotSame(product, copy);
        ObjectMapper mapper = app().getObjectMapper();
        assertEquals(mapper.valueToTree(product), mapper.valueToTree(copy));
        assertEquals(1, copy.getImages().size());
        assertEquals(0, copy.getCustomTabs().size());
        // Downloads stay null and custom tabs stay an empty list; neither is turned into the
        // other.
        assertNull(copy.getDownloads());
        assertEquals("engrave", copy.getCustomFields().get(0).getName());
        assertEquals(Arrays.asList("40", "42"), copy.getAttributes().get(1).getOptions());
        assertEquals("42", copy.getVariations().get(1).getAttributes().get(1).getOption());
        assertEquals(ProductOnSalesPeriodStatus.ON_SALE, copy.getProductOnSalesPeriodStatus(TEHRAN));
    }
}
