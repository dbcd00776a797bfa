/*
 * Drives BuyBtnDialog on a BaseCartActivity built with Robolectric, against a stub server started
 * once for the class with its data left as is. Each test calls open, which deep-copies the options
 * and one product from stubs/data.json, lets the test edit both, installs the options on the app
 * and shows the dialog for the parsed product. The main looper is idled after showing and after
 * every click, so posted UI work is done before the next assertion. Outcomes are read from the
 * app's shopping cart through awaitLine, and from the activity's next intent, its snackbar or the
 * latest toast.
 */
package com.syvetor.store.wooplazamode.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syvetor.store.wooplazamode.R;
import com.syvetor.store.wooplazamode.StubStoreTest;
import com.syvetor.store.wooplazamode.activity.BaseCartActivity;
import com.syvetor.store.wooplazamode.activity.CartActivity;
import com.syvetor.store.wooplazamode.fragment.BuyBtnDialog.BuyBtnDialog;
import com.syvetor.store.wooplazamode.model.CartLineItem;
import com.syvetor.store.wooplazamode.model.Product;
import com.syvetor.store.wooplazamode.model.ShopOptionsV2;
import com.syvetor.store.wooplazamode.model.ShoppingCart;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The buy dialog shown on a BaseCartActivity, against the stub server. */
public class BuyBtnDialogTest extends StubStoreTest {
    /**
     * The parsed stubs/data.json, read once for the class; open deep-copies its nodes, so one
     * test's edits never reach another test.
     */
    private static JsonNode sData;
    /**
     * Set by open and read afterwards for the started intent, the snackbar and fragment lookups.
     */
    private BaseCartActivity mActivity;
    private BuyBtnDialog mDialog;

    @BeforeClass
    public static void start() throws Exception {
        // A no-op edit, so the server's data stays unchanged for every test in the class.
        startServer(data -> { });
        sData = new ObjectMapper().readTree(new File("stubs/data.json"));
    }

    /** Sets the shop options, parses the product and shows the dialog for it; returns the dialog's view. */
    private View open(int id, Consumer<ObjectNode> options, Consumer<ObjectNode> product) throws Exception {
        ObjectMapper mapper = app().getObjectMapper();
        // A deep copy, so the options consumer edits only this call's tree.
        ObjectNode o = sData.get("options").deepCopy();
        options.accept(o);
        // The options are bound with the app's own mapper and installed before the activity and
        // dialog are built.
        app().setShopOptions(mapper.treeToValue(o, ShopOptionsV2.class));
        ObjectNode p = null;
        // The scan keeps the last product whose id matches; if none matches, p stays null, so the
        // id must exist in the data.
        for (JsonNode n : sData.get("products")) if (n.get("id").asInt() == id) p = n.deepCopy();
        product.accept(p);
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // host the dialog.
        mActivity = Robolectric.buildActivity(BaseCartActivity.class).setup().get();
        mDialog = BuyBtnDialog.Companion.newInstance(mapper.treeToValue(p, Product.class));
        mDialog.show(mActivity.getSupportFragmentManager(), "buy");
        // A fragment commit runs later on the main looper, so without this idle getView below
        // would not yet return the dialog's view.
        idle();
        return mDialog.getView();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, which is where the dialog's UI
        // updates are posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Awaits the server's cart holding a line of the product; returns it. */
    private static CartLineItem awaitLine(int productId) {
        // A one-element array lets the lambda hand out its match, because a local captured by a
        // lambda must be effectively final.
        CartLineItem[] line = new CartLineItem[1];
        await(() -> {
            // Rescans the whole cart on every poll; a line counts only once its product is
            // attached, so a bare line holding only an id, like the one the first test adds by
            // hand, never satisfies the wait.
            for (CartLineItem l : app().getShoppingCart().getLineItems())
                if (l.getProductId() == productId && l.getProduct() != null) line[0] = l;
            return line[0] != null;
        });
        return line[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static List<String> items(Spinner spinner) {
        List<String> out = new java.util.ArrayList<>();
        // Position 0 is included, so the list starts with the placeholder entry; the cast expects
        // an adapter of Strings.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) out.add((String) spinner.getAdapter().getItem(i));
        return out;
    }

    @Test
    public void simpleProductQuantityStepsWithinStockAndBuyRedirectsToCart() throws Exception {
        // The cache load replaces the cart on the main looper; the cart already holds 2 of product 2.
        ShoppingCart initial = app().getShoppingCart();
        // Waits for the cart object to be swapped; a line added before the swap would go into the
        // cart that is being replaced.
        await(() -> app().getShoppingCart() != initial);
        CartLineItem old = new CartLineItem();
        old.setProductId(2);
        old.setQuantity(2);
        app().getShoppingCart().getLineItems().add(old);

        // Product 2 with an order step of 2. The assertions match progress = quantity / step: the
        // 2 already in the cart gives 2 / 2 = 1, and the stock of 5 gives a maximum of 5 / 2 = 2
        // in whole steps.
        View v = open(2, o -> { }, p -> p.put("_syvetor_step_product_count_order", 2));
        SeekBar seek = v.findViewById(R.id.seekBar);
        assertEquals(View.VISIBLE, v.findViewById(R.id.qtySelectContainer).getVisibility());
        assertEquals("2", text(v, R.id.quickBuyQtyText));
        assertEquals("5", text(v, R.id.maxQtyTextView));
        assertEquals(2, seek.getMax());
        assertEquals(1, seek.getProgress());
        // Stepping up from 2: the first click reaches 4, and the second would reach 6, so the
        // quantity stays at 4.
        click(v, R.id.quickBuyIncBtn);
        click(v, R.id.quickBuyIncBtn); // 6 is over the stock of 5
        assertEquals("4", text(v, R.id.quickBuyQtyText));
        assertEquals(2, seek.getProgress());
        // Stepping down by 2: 4, then 2, then 0, and the third click leaves it at 0.
        click(v, R.id.quickBuyDecBtn);
        click(v, R.id.quickBuyDecBtn);
        click(v, R.id.quickBuyDecBtn); // not below 0
        assertEquals("0", text(v, R.id.quickBuyQtyText));
        // Calls the listener directly with fromUser true, as a user's drag would; progress 2 maps
        // back to 2 × 2 = 4.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 2, true);
        idle();
        assertEquals("4", text(v, R.id.quickBuyQtyText));

        click(v, R.id.buyBtn);
        // The server's line holds 4, and the single line left shows the hand-added 2 was replaced,
        // not added to.
        assertEquals(4, awaitLine(2).getQuantity());
        assertEquals(1, app().getShoppingCart().getLineItems().size());
        // With the store's default options the buy starts CartActivity and passes the confirmation
        // as the snack_message extra.
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app().getString(R.string.added_to_cart), next.getStringExtra("snack_message"));
    }

    @Test
    public void variableProductNarrowsChoicesShowsPriceAndBuysTheVariation() throws Exception {
        // Turning off the redirect keeps the user on this activity, so the confirmation arrives as
        // a snackbar further down instead of an intent.
        View v = open(3, o -> o.put("woocommerce_cart_redirect_after_add", false), p -> { });
        // The attribute rows appear only after the variations load asynchronously; the wait is for
        // both the colour row and the size row.
        await(() -> ((android.view.ViewGroup) v.findViewById(R.id.variationsSelectView)).getChildCount() == 2);
        Spinner color = v.findViewWithTag("pa_color").findViewById(R.id.spinner);
        Spinner size = v.findViewWithTag("pa_size").findViewById(R.id.spinner);
        String choose = app().getString(R.string.choose_one);
        assertEquals(List.of(choose, "قرمز", "آبی"), items(color));
        assertEquals(List.of(choose, "۴۰", "۴۲"), items(size));
        // The select button stays disabled until every attribute has a choice, whether none or
        // only one has been made.
        assertFalse(v.findViewById(R.id.selectVariationBtn).isEnabled());

        // Picking a size narrows the colour list to colours that have a variation in that size.
        size.setSelection(1); // 40: only red has it
        idle();
        assertEquals(List.of(choose, "قرمز"), items(color));
        assertFalse(v.findViewById(R.id.selectVariationBtn).isEnabled());
        color.setSelection(1);
        idle();
        assertTrue(v.findViewById(R.id.selectVariationBtn).isEnabled());
        // The expected price uses Persian digits and grouping; startsWith allows for text after
        // the number.
        String price = NumberFormat.getNumberInstance(new Locale("fa")).format(120000);
        assertTrue(text(v, R.id.priceTV), text(v, R.id.priceTV).startsWith(price));
        assertEquals(View.VISIBLE, v.findViewById(R.id.backorderTV).getVisibility());
        assertEquals(app().getString(R.string.can_backorder), text(v, R.id.backorderTV));

        click(v, R.id.selectVariationBtn);
        assertEquals(View.VISIBLE, v.findViewById(R.id.qtySelectContainer).getVisibility());
        click(v, R.id.quickBuyIncBtn);
        click(v, R.id.buyBtn);
        // The line carries variation 11 and the attribute values as slug options, not the labels
        // the spinners show.
        CartLineItem line = awaitLine(3);
        assertEquals(11, line.getVariationId().intValue());
        assertEquals(Map.of("pa_color", "red", "pa_size", "40"), line.getVariation());
        assertEquals(1, line.getQuantity());
        // The snackbar is added asynchronously, so the test polls until its text view exists.
        await(() -> mActivity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(app().getString(R.string.added_to_cart), text(mActivity.getWindow().getDecorView(),
                android.support.design.R.id.snackbar_text));
    }

    @Test
    public void chosenVariationsStockCapsTheQuantity() throws Exception {
        View v = open(3, o -> { }, p -> { });
        await(() -> ((android.view.ViewGroup) v.findViewById(R.id.variationsSelectView)).getChildCount() == 2);
        ((Spinner) v.findViewWithTag("pa_color").findViewById(R.id.spinner)).setSelection(1); // red
        idle();
        ((Spinner) v.findViewWithTag("pa_size").findViewById(R.id.spinner)).setSelection(2); // 42: variation 12, stock 3
        idle();
        click(v, R.id.selectVariationBtn);
        // Four clicks try to go past the chosen variation's stock; the quantity, the shown maximum
        // and the seek bar maximum all stop at that stock of 3.
        for (int i = 0; i < 4; i++) click(v, R.id.quickBuyIncBtn);
        assertEquals("3", text(v, R.id.quickBuyQtyText));
        assertEquals("3", text(v, R.id.maxQtyTextView));
        assertEquals(3, ((SeekBar) v.findViewById(R.id.seekBar)).getMax());
    }

    @Test
    public void customFieldsRequireTheRequiredOneAndGoWithTheLine() throws Exception {
        // Product 4 has custom fields, so the dialog opens on the fields form before the quantity
        // picker.
        View v = open(4, o -> { }, p -> { });
        assertEquals(View.VISIBLE, v.findViewById(R.id.customFieldsContainer).getVisibility());
        TextInputLayout engrave = v.findViewWithTag("engrave");
        TextInputLayout note = v.findViewWithTag("note");
        assertEquals("متن حک (الزامی)", engrave.getHint().toString());
        assertEquals("توضیح (اختیاری)", note.getHint().toString());

        // Applying with the required field empty sets the error on that field and keeps the form
        // open.
        click(v, R.id.customFieldsApplyBtn);
        assertEquals("فیلد متن حک الزامی است.", String.valueOf(engrave.getError()));
        assertEquals(View.VISIBLE, v.findViewById(R.id.customFieldsContainer).getVisibility());

        ((TextView) engrave.findViewById(R.id.customFieldET)).setText("سارا");
        // With the required field filled, applying moves on to the quantity picker.
        click(v, R.id.customFieldsApplyBtn);
        assertEquals(View.VISIBLE, v.findViewById(R.id.qtySelectContainer).getVisibility());
        click(v, R.id.quickBuyIncBtn);
        click(v, R.id.buyBtn);
        CartLineItem line = awaitLine(4);
        // The optional field that was left blank is sent with the line as an empty string, not
        // dropped.
        assertEquals(Map.of("engrave", "سارا", "note", ""), line.getCustomFields());
    }

    @Test
    public void otherCartButtonTypeAddsOneAtOnceAndCloses() throws Exception {
        // With simple_button the dialog adds one unit straight away and dismisses itself, so it is
        // gone by the time open returns.
        open(1, o -> o.put("cart_button_type", "simple_button"), p -> { });
        assertEquals(null, mActivity.getSupportFragmentManager().findFragmentByTag("buy"));
        assertEquals(1, awaitLine(1).getQuantity());
    }

    @Test
    public void failedVariationsRequestToastsTheServersMessage() throws Exception {
        // The local copy claims a variable type, so the dialog asks for variations of a product
        // the server treats as simple; the server's error text is toasted unchanged.
        open(2, o -> { }, p -> p.put("type", "variable")); // the server knows 2 as simple
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("product not found or not variable", ShadowToast.getTextOfLatestToast());
    }
}
