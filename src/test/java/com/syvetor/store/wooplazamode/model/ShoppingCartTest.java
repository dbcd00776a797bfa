/*
 * Checks ShoppingCart against one three-line cart that Jackson reads from JSON. The first test
 * writes the cart out and reads it back. It then checks the sale discount per line and for the
 * whole cart, the quantity per product, the coupon and the subtotal. The second test builds the
 * session JSON for the cart and checks which keys it holds, and that null arguments leave keys out
 * instead of writing nulls.
 */
package com.syvetor.store.wooplazamode.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The cart rules the cart screen's totals and requests rest on. */
public class ShoppingCartTest {

    private static final String CART = "{\"coupon_code\":\"OFF10\",\"subtotal\":365000,\"line_items\":["
            + "{\"product_id\":1,\"quantity\":2,\"product\":{\"id\":1,\"type\":\"simple\",\"price\":120000,\"regular_price\":150000,\"on_sale\":true}},"
            + "{\"product_id\":3,\"variation_id\":12,\"quantity\":1,\"variation\":{\"pa_color\":\"red\"},"
            + "\"product\":{\"id\":3,\"type\":\"simple\",\"price\":125000,\"regular_price\":125000,\"on_sale\":false}},"
            + "{\"product_id\":1,\"quantity\":1,\"custom_fields\":{\"engrave\":\"x\"}}]}";

    @Test
    public void saleDiscountAndProductQuantitySurviveTheCacheRoundTrip() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        ShoppingCart cart = mapper.readValue(mapper.writeValueAsString(mapper.readValue(CART, ShoppingCart.class)), ShoppingCart.class);
        // Worked: (150000 − 120000) × 2 = 60000.
        assertEquals(60000, cart.getLineItems().get(0).calcDiscount(), 0);
        assertEquals(0, cart.getLineItems().get(1).calcDiscount(), 0);
        // This line has no product object, so its discount is 0.
        assertEquals(0, cart.getLineItems().get(2).calcDiscount(), 0);
        assertEquals(60000, cart.calcDiscount(), 0);
        assertEquals(3, cart.getProductQuantity(1));
        assertEquals(0, cart.getProductQuantity(2));
        assertEquals("OFF10", cart.getCouponCode());
        // The value read back equals 2 × 120000 + 125000.
        assertEquals(365000, cart.getSubtotal(), 0);
    }

    @Test
    public void sessionJsonCarriesLinesCouponAndCheckoutWithoutNulls() throws Exception {
        ShoppingCart cart = new ObjectMapper().readValue(CART, ShoppingCart.class);
        JSONObject json = cart.getCartSessionJSON(5, new JSONObject().put("first_name", "a"), null, "n");
        assertEquals(5, json.getInt("customer_id"));
        assertEquals("OFF10", json.getString("coupon_code"));
        JSONArray lines = json.getJSONArray("line_items");
        // A missing variation_id is written as 0, and neither the product object nor a variation
        // key appears.
        assertEquals("{\"product_id\":1,\"variation_id\":0,\"quantity\":2}", lines.get(0).toString());
        assertEquals("{\"product_id\":3,\"variation_id\":12,\"quantity\":1,\"variation\":{\"pa_color\":\"red\"}}", lines.get(1).toString());
        assertEquals("x", lines.getJSONObject(2).getJSONObject("custom_fields").getString("engrave"));
        // The null third argument adds no key to checkout.
        assertEquals("{\"billing\":{\"first_name\":\"a\"},\"customer_note\":\"n\"}", json.getJSONObject("checkout").toString());

        cart.setCouponCode(null);
        JSONObject guest = cart.getCartSessionJSON(null, null, null, null);
        assertFalse(guest.has("customer_id"));
        assertFalse(guest.has("coupon_code"));
        // With every checkout argument null, checkout is still present but empty.
        assertEquals(0, guest.getJSONObject("checkout").length());
    }
}
