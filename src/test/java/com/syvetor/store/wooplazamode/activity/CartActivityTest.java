/*
 * Exercises the cart screen against the stub store, with the schedule plugin on and product 1's
 * order step set to 2. Each test waits for the cart cache load, fills the app's shopping cart with
 * lines, opens CartActivity and usually waits for its progress bar to go away. The screen asks the
 * server for the cart, and the reply replaces the app's ShoppingCart object, which clickAndReload
 * detects by reference. Cards are read after forcing a RecyclerView layout. Money is formatted
 * like the screen's, and dialogs and snackbars are read from the window.
 */
package com.syvetor.store.wooplazamode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syvetor.store.wooplazamode.R;
import com.syvetor.store.wooplazamode.StubStoreTest;
import com.syvetor.store.wooplazamode.model.CartLineItem;
import com.syvetor.store.wooplazamode.model.ShopOptionsV2;
import com.syvetor.store.wooplazamode.model.ShoppingCart;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The cart screen against the stub store: product 1 on sale (step 2 here), 2 with stock 5, 3 variable, 5 virtual. */
public class CartActivityTest extends StubStoreTest {

    @BeforeClass
    public static void start() throws Exception {
        // The step goes on the first product in the data, so its quantity buttons move by 2: from
        // 2 to 4 and back.
        startServer(data -> {
            ((ObjectNode) data.get("plugins")).put("schedule", true);
            ((ObjectNode) data.get("products").get(0)).put("_syvetor_step_product_count_order", 2);
        });
    }

    /**
     * A variationId of 0 is used for simple products that have no variation.
     */
    private static CartLineItem line(int productId, int variationId, int quantity) {
        CartLineItem item = new CartLineItem();
        item.setProductId(productId);
        item.setVariationId(variationId);
        item.setQuantity(quantity);
        return item;
    }

    private static ObjectNode options() throws Exception {
        // Reads the unedited options from the data file on each call, so a test can change them
        // freely.
        return (ObjectNode) new ObjectMapper().readTree(new File("stubs/data.json")).get("options");
    }

    /** Lets the app's cart cache load (it replaces the cart) and sets the data's options. */
    private static void ready() throws Exception {
        // The cache load runs on the serial AsyncTask executor. A countdown queued after it runs
        // only once the load is done, so the load cannot replace the cart after the test fills it.
        CountDownLatch cacheLoaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(cacheLoaded::countDown);
        cacheLoaded.await();
        // Idles the main looper once, so the load's result is delivered before lines are added.
        await(() -> true);
        // Options are set only when no start-up answer has set them, so the screen has options
        // either way.
        if (app().getShopOptions() == null) app().setShopOptions(new ObjectMapper().treeToValue(options(), ShopOptionsV2.class));
    }

    /** Puts the lines in the app's cart and opens the screen. */
    private static CartActivity open(Intent intent, CartLineItem... lines) throws Exception {
        ready();
        // Lines go into the app's current cart object, which the screen reads when it opens.
        for (CartLineItem item : lines) app().getShoppingCart().getLineItems().add(item);
        return Robolectric.buildActivity(CartActivity.class, intent).setup().get();
    }

    private static CartActivity openLoaded(CartLineItem... lines) throws Exception {
        CartActivity a = open(new Intent(app(), CartActivity.class), lines);
        // The progress bar hides after the server's cart answer, so the cards show the reloaded
        // cart.
        await(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return a;
    }

    private static String money(double amount) {
        // Persian-locale digits and grouping with no fraction, then a space and the currency
        // string, matching how the screen prints amounts.
        NumberFormat format = NumberFormat.getNumberInstance(new Locale("fa"));
        format.setMaximumFractionDigits(0);
        return format.format(amount) + " " + app().getCurrencyString();
    }

    /** A view by id in an activity or a card. */
    private static View find(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    private static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    private static boolean shown(Object root, int id) {
        return find(root, id).getVisibility() == View.VISIBLE;
    }

    /** The card of line {@code position}, after laying the list out. */
    private static View card(CartActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.line_items_recycler_view);
        // A fixed 1080 by 4000 measure and layout makes the RecyclerView bind its holders; without
        // it findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a view and waits until the server's cart replaces the app's cart. */
    private static void clickAndReload(View view) {
        ShoppingCart before = app().getShoppingCart();
        view.performClick();
        // Compares by reference: a reload installs a new ShoppingCart object, so the wait ends on
        // the new reference even when the contents match.
        await(() -> app().getShoppingCart() != before);
    }

    private static String dialogText() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Gives null when no dialog was shown or the latest one is no longer showing.
        return dialog != null && dialog.isShowing() ? dialog.getContentView().getText().toString() : null;
    }

    private static String snackbar(Activity a) {
        // The snackbar's text view is looked up in the whole window; null means no snackbar was
        // shown.
        TextView view = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void openShowsLinesAndTotalsAndAnEmptyCartDisablesCheckout() throws Exception {
        // Product 1 at 2 units has a total of 300000 with 60000 off, leaving 240000; variation 13
        // of product 3 is 130000. The cart subtotal is 300000 + 130000 = 430000, and the total is
        // 430000 - 60000 = 370000.
        CartActivity a = openLoaded(line(1, 0, 2), line(3, 13, 1));
        View sale = card(a, 0), variation = card(a, 1);
        assertEquals("تی‌شرت نخی", text(sale, R.id.product_title));
        assertEquals(money(300000), text(sale, R.id.total_price));
        assertEquals(money(60000), text(sale, R.id.discount_amount));
        assertEquals(money(240000), text(sale, R.id.subtotal));
        assertFalse(shown(sale, R.id.line_item_variations));
        assertEquals("رنگ: آبی\nسایز: ۴۲", text(variation, R.id.line_item_variations));
        assertEquals(money(130000), text(variation, R.id.total_price));
        assertFalse(shown(variation, R.id.discount_container));
        assertEquals(money(430000), text(a, R.id.cart_subtotal_amount));
        assertEquals(money(60000), text(a, R.id.cart_discount_amount));
        assertEquals(money(60000), text(a, R.id.yourProfitTV));
        assertEquals(money(370000), text(a, R.id.cart_total_amount));
        assertFalse(shown(a, R.id.cart_coupon_discount_container));
        assertTrue(a.findViewById(R.id.btnDone).isEnabled());

        // Clearing the lines before reopening gives an empty cart, so the server reply shows the
        // empty text and disables checkout.
        app().getShoppingCart().getLineItems().clear();
        CartActivity empty = openLoaded();
        assertTrue(shown(empty, R.id.cart_empty_text));
        assertFalse(shown(empty, R.id.cart_items_container));
        assertFalse(empty.findViewById(R.id.btnDone).isEnabled());
    }

    @Test
    public void quantityStepsRollsBackARefusalAndStopsAtManagedStock() throws Exception {
        CartActivity a = openLoaded(line(1, 0, 2), line(2, 0, 5), line(3, 12, 3));
        // Product 1's step of 2 takes it from 2 to 4, and the total becomes 4 x 120000 + 5 x 80000
        // + 3 x 125000.
        clickAndReload(card(a, 0).findViewById(R.id.inc_qty_btn));
        assertEquals(4, app().getShoppingCart().getLineItems().get(0).getQuantity());
        assertEquals(money(480000 + 80000 * 5 + 125000 * 3), text(a, R.id.cart_total_amount));
        clickAndReload(card(a, 0).findViewById(R.id.dec_qty_btn));
        assertEquals(2, app().getShoppingCart().getLineItems().get(0).getQuantity());

        // Variation 12 of product 3 has only 3 in stock. The server refuses 4, a dialog names the
        // product, and the quantity stays at 3 in the cart and on the card.
        card(a, 2).findViewById(R.id.inc_qty_btn).performClick();
        await(() -> dialogText() != null);
        assertTrue(dialogText(), dialogText().startsWith("موجودی «کفش ورزشی» کافی نیست؛ فقط 3 عدد"));
        assertEquals(3, app().getShoppingCart().getLineItems().get(2).getQuantity());
        assertEquals("۳", text(card(a, 2), R.id.line_item_quantity_txt));

        // Product 2 manages its stock at 5 and is already at 5, so the increment stops on the
        // device: the card stays at 5 and no reload replaces the cart.
        ShoppingCart before = app().getShoppingCart();
        card(a, 1).findViewById(R.id.inc_qty_btn).performClick();
        assertEquals(5, before.getLineItems().get(1).getQuantity());
        assertEquals("۵", text(card(a, 1), R.id.line_item_quantity_txt));
        assertSame(before, app().getShoppingCart());
    }

    @Test
    public void deleteReloadsWithoutTheLineAndTheLastOneClearsTheCoupon() throws Exception {
        ready();
        // A coupon set before the lines exist survives the first delete, but it is cleared once
        // the cart becomes empty.
        app().getShoppingCart().setCouponCode("OFF10");
        CartActivity a = openLoaded(line(1, 0, 1), line(2, 0, 1));
        clickAndReload(card(a, 0).findViewById(R.id.delete_btn));
        assertEquals(1, app().getShoppingCart().getLineItems().size());
        assertEquals(2, app().getShoppingCart().getLineItems().get(0).getProductId());
        assertEquals("OFF10", app().getShoppingCart().getCouponCode());
        // What is left is one unit of product 2 at 80000, less OFF10's 8000, which gives 72000.
        assertEquals(money(72000), text(a, R.id.cart_total_amount));

        clickAndReload(card(a, 0).findViewById(R.id.delete_btn));
        assertTrue(app().getShoppingCart().getLineItems().isEmpty());
        assertNull(app().getShoppingCart().getCouponCode());
        assertTrue(shown(a, R.id.cart_empty_text));
    }

    @Test
    public void couponBlankUnknownValidAndRemove() throws Exception {
        CartActivity a = openLoaded(line(2, 0, 1));
        TextView field = a.findViewById(R.id.coupon_code_edit_text);
        View apply = a.findViewById(R.id.apply_coupon_btn);
        assertFalse(shown(a, R.id.total_container));

        // Blank input trims to nothing, so no dialog is shown and no coupon is set.
        field.setText("  ");
        apply.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(app().getShoppingCart().getCouponCode());

        // The server refuses an unknown code and a dialog shows the refusal; the cart keeps no
        // coupon.
        field.setText("NOPE");
        apply.performClick();
        await(() -> dialogText() != null);
        assertEquals("کد تخفیف «NOPE» وجود ندارد.", dialogText().trim());
        assertNull(app().getShoppingCart().getCouponCode());

        // The spaces around the code are trimmed, since the field later shows OFF10. One unit at
        // 80000 less 8000 leaves 72000.
        field.setText(" OFF10 ");
        clickAndReload(apply);
        assertEquals(money(8000), text(a, R.id.cart_coupon_discount_amount));
        assertTrue(shown(a, R.id.total_container));
        assertEquals(money(72000), text(a, R.id.cart_total_amount));
        assertEquals("OFF10", field.getText().toString());
        // While a coupon is applied, the field is locked and the apply button hidden; removing the
        // coupon brings both back and empties the field.
        assertFalse(field.isEnabled());
        assertFalse(shown(a, R.id.apply_coupon_btn));

        clickAndReload(a.findViewById(R.id.remove_coupon_btn));
        assertTrue(field.isEnabled());
        assertEquals("", field.getText().toString());
        assertTrue(shown(a, R.id.apply_coupon_btn));
        assertNull(app().getShoppingCart().getCouponCode());
        assertFalse(shown(a, R.id.cart_coupon_discount_container));
    }

    @Test
    public void checkoutOpensShippingOrPaymentAndNothingWhileClosed() throws Exception {
        // Product 1 needs shipping, so checkout opens the shipping screen; virtual product 5 on
        // its own goes straight to payment.
        CartActivity shipping = openLoaded(line(1, 0, 1), line(5, 0, 1));
        shipping.findViewById(R.id.btnDone).performClick();
        assertEquals(CheckoutShippingActivity.class.getName(),
                shadowOf(shipping).getNextStartedActivity().getComponent().getClassName());

        app().getShoppingCart().getLineItems().clear();
        CartActivity payment = openLoaded(line(5, 0, 1));
        payment.findViewById(R.id.btnDone).performClick();
        assertEquals(SelectPaymentMethodActivity.class.getName(),
                shadowOf(payment).getNextStartedActivity().getComponent().getClassName());

        // A 00:00 to 24:00 schedule on every day covers any moment, so the done button then starts
        // nothing.
        ObjectNode options = options();
        ObjectNode schedule = options.putObject("schedule_time").put("status", "enable");
        for (int day = 0; day < 7; day++) {
            schedule.withArray("times").addObject().put("day", day)
                    .putArray("hours").addObject().put("start", "00:00").put("end", "24:00");
        }
        app().setShopOptions(new ObjectMapper().treeToValue(options, ShopOptionsV2.class));
        // Waits for the start-up answer to set the schedule plugin flag before clicking.
        await(() -> app().isHasStoreOpenSchedulePlugin());
        payment.findViewById(R.id.btnDone).performClick();
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void snackMessageAndPinnedMessageShow() throws Exception {
        // The snack_message extra is shown in a snackbar once the screen opens.
        CartActivity a = open(new Intent(app(), CartActivity.class).putExtra("snack_message", "سفارش ثبت شد"), line(2, 0, 1));
        await(() -> snackbar(a) != null);
        assertEquals("سفارش ثبت شد", snackbar(a));
        assertTrue(shown(a, R.id.pinned_message));
        assertEquals("ارسال رایگان برای خریدهای بالای ۵۰۰ هزار تومان", text(a, R.id.pinned_message));
    }

    @Test
    public void offlineOrServerErrorKeepsTheCartAndARefusedCartIsEmptied() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no network, opening the cart shows the offline snackbar and keeps both lines.
        shadowOf(cm).setActiveNetworkInfo(null);
        CartActivity offline = open(new Intent(app(), CartActivity.class), line(1, 0, 1), line(2, 0, 1));
        await(() -> snackbar(offline) != null);
        assertEquals("دسترسی به شبکه وجود ندارد", snackbar(offline));
        assertEquals(2, app().getShoppingCart().getLineItems().size());

        shadowOf(cm).setActiveNetworkInfo(network);
        String store = System.getProperty("syvetor.store.url");
        // A missing path on the store URL makes the cart request fail with a server error. The
        // property is restored in finally, so later opens reach the stub again.
        System.setProperty("syvetor.store.url", store + "missing/");
        try {
            // No lines are added here; the two from the offline open are still in the cart
            // afterwards.
            CartActivity failed = open(new Intent(app(), CartActivity.class));
            await(() -> snackbar(failed) != null);
            assertEquals(app().getString(R.string.error), snackbar(failed));
        } finally {
            System.setProperty("syvetor.store.url", store);
        }
        assertEquals(2, app().getShoppingCart().getLineItems().size());

        // A failed reload frees the quantity buttons and closes the delete's progress dialog.
        app().getShoppingCart().getLineItems().clear();
        CartActivity a = openLoaded(line(1, 0, 2), line(2, 0, 1));
        shadowOf(cm).setActiveNetworkInfo(null);
        card(a, 1).findViewById(R.id.delete_btn).performClick();
        await(() -> snackbar(a) != null);
        assertFalse(a.mProgressDialog.isShowing());
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the increment still goes through after the failed delete: 2 plus
        // the step of 2 gives 4.
        clickAndReload(card(a, 0).findViewById(R.id.inc_qty_btn));
        assertEquals(4, app().getShoppingCart().getLineItems().get(0).getQuantity());
        app().getShoppingCart().getLineItems().clear();

        // Product 99 is unknown to the server; its reply empties the cart, and the screen shows
        // the empty text.
        app().getShoppingCart().getLineItems().add(line(99, 0, 1));
        CartActivity refused = openLoaded();
        assertTrue(app().getShoppingCart().getLineItems().isEmpty());
        assertTrue(shown(refused, R.id.cart_empty_text));
    }
}
