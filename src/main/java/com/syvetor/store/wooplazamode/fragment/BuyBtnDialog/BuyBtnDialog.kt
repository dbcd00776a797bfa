/*
 * Runs a product purchase as a small state machine held in `viewModel.stateLiveData`, moving from
 * attribute selection (`SelectionState`) to custom fields (`CustomFieldsState`) to quantity
 * (`QtySelectState`). Variable products first load their variations and attributes through
 * `viewModel.variationsOutcome`, which builds one spinner per attribute and then emits an empty
 * selection. The state observer shows one container per state and rewires the listeners that push
 * the next state. The buy step builds a `CartLineItem`, hands it to the hosting `BaseCartActivity`
 * and dismisses. The dialog must be created with `newInstance` so the product argument exists, and
 * the host activity must be a `BaseCartActivity`.
 */
package com.syvetor.store.wooplazamode.fragment.BuyBtnDialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.app.DialogFragment
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.AppCompatSeekBar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.syvetor.store.wooplazamode.AppContainer
import com.syvetor.store.wooplazamode.R
import com.syvetor.store.wooplazamode.activity.BaseCartActivity
import com.syvetor.store.wooplazamode.apiModels.VariationsResponse
import com.syvetor.store.wooplazamode.fragment.BuyBtnDialog.BuyDialogState.CustomFieldsState
import com.syvetor.store.wooplazamode.fragment.BuyBtnDialog.BuyDialogState.QtySelectState
import com.syvetor.store.wooplazamode.fragment.BuyBtnDialog.BuyDialogState.SelectionState
import com.syvetor.store.wooplazamode.model.CartLineItem
import com.syvetor.store.wooplazamode.model.Product
import com.syvetor.store.wooplazamode.model.ProductCustomField
import com.syvetor.store.wooplazamode.utils.Saied.Outcome
import com.syvetor.store.wooplazamode.widgets.StyledTextView

import java.text.NumberFormat
import java.util.Locale

import org.koin.android.architecture.ext.viewModel

/**
 * Dialog for choosing a variation, custom field values and a quantity before adding a product to
 * the cart; every UI change goes through `stateLiveData` and its observer.
 */
class BuyBtnDialog : DialogFragment() {

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the quantity bar's range before any state arrives. `variation` is still null here,
        // so `maxQty` is the product-level limit; `stepQty` must be nonzero for these divisions.
        val seekBar = getView()!!.findViewById<AppCompatSeekBar>(R.id.seekBar)

        // The bar counts steps, not units. With `maxQty` 10 and a step of 3, the bar max is 3
        // because integer division drops the remainder.
        seekBar.max = maxQty / stepQty
        seekBar.progress = initQty / stepQty

        // Wires the quantity controls once; their listeners cast the current state to
        // `QtySelectState`, which holds whenever that container is visible.
        initQtySelect(getView()!!.findViewById(R.id.qtySelectContainer))

        val prodNameTV = getView()!!.findViewById<TextView>(R.id.prodNameTV)
        prodNameTV.text = product.title



        // Both observers are bound to the fragment's lifecycle, so they stop when the dialog is
        // destroyed.
        viewModel.variationsOutcome.observe(this, Observer {
            when (it) {
                is Outcome.Success -> {
                    // Replacing the Success value means a later re-delivery of the latest LiveData
                    // value does not run this branch again and add a second set of spinners.
                    viewModel.variationsOutcome.value = Outcome.loading(false)

                    variationsAll = it.data.data.variations
                    attributesAll = it.data.data.attributes

                    // Spinners must exist before the `SelectionState` below, because that branch
                    // finds each one by its attribute slug tag.
                    initSpinners(attributesAll)

                    // An empty map with an empty last slug skips no attribute in the refill loop,
                    // so every spinner gets its initial options.
                    viewModel.stateLiveData.value = SelectionState(
                        mapOf(), ""
                    )
                }
                is Outcome.Failure -> Toast.makeText(context, it.e, Toast.LENGTH_SHORT).show()
                is Outcome.Progress -> {
                    // Shows the progress bar while loading and hides it otherwise.
                    if (it.loading) getView()!!.findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.VISIBLE
                    else getView()!!.findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                }
            }
        })

        viewModel.stateLiveData.observe(this, Observer {
            when (it) {
                is QtySelectState -> {
                    val shopOptions = appContainer.shopOptions
                    // Only the "keyboard" button type shows the quantity step; any other type adds
                    // a single unit at once.
                    if(shopOptions.cartButtonType == "keyboard") {
                        // maxQty reads this field, so the chosen variation's limit applies from here.
                        variation = it.variation
                        // Re-applies the bar max after `variation` changes, because the limit may
                        // now come from the variation rather than the product.
                        getView()!!.findViewById<AppCompatSeekBar>(R.id.seekBar).max = maxQty / stepQty
                        getView()!!.findViewById<StyledTextView>(R.id.maxQtyTextView).text = maxQty.toString()
                        getView()!!.findViewById<LinearLayout>(R.id.variationContainerView).visibility =
                            View.GONE
                        getView()!!.findViewById<LinearLayout>(R.id.customFieldsContainer).visibility =
                            View.GONE
                        getView()!!.findViewById<LinearLayout>(R.id.qtySelectContainer).visibility =
                            View.VISIBLE
                        getView()!!.findViewById<TextView>(R.id.quickBuyQtyText).text =
                            it.qty.toString()
                        // This programmatic progress change is not fed back into state, because
                        // the bar listener acts only on `fromUser` changes.
                        getView()!!.findViewById<AppCompatSeekBar>(R.id.seekBar).progress = it.qty / stepQty
                    } else {
                        // Attribute keys go through `decodeUTF8` before the line item is built,
                        // the same as in the buy button path.
                        val variationAtt = it.variation?.attributes?.mapKeys { entry ->
                            decodeUTF8(
                                entry.key
                            )
                        }
                        // Quantity 1 here skips the quantity container entirely and closes the
                        // dialog.
                        submitBuy(
                            1,
                            it.variation?.variationId,
                            variationAtt,
                            it.customFieldValues
                        )
                    }
                }

                is SelectionState -> {
                    // Hides the backorder notice first so it shows only while the current full
                    // selection still needs it.
                    getView()!!.findViewById<TextView>(R.id.backorderTV).visibility = View.GONE
                    getView()!!.findViewById<LinearLayout>(R.id.variationContainerView).visibility =
                        View.VISIBLE
                    getView()!!.findViewById<LinearLayout>(R.id.customFieldsContainer).visibility =
                        View.GONE
                    getView()!!.findViewById<LinearLayout>(R.id.qtySelectContainer).visibility =
                        View.GONE

                    if (this::variationsAll.isInitialized && this::attributesAll.isInitialized) {
                        // An empty string means "choose one" was picked, so the selection counts
                        // as incomplete, as does an attribute with no choice yet. An empty map also
                        // counts as incomplete.
                        if (attributesAll.all { attr -> !it.selection[attr.slug].isNullOrEmpty() } && it.selection.size > 0) {
                            // Takes the first variation that matches the complete selection of
                            // every attribute.
                            val variation =
                                VariationsSelectionManager.filterVariations(variationsAll, it.selection)[0]

                            getView()!!.findViewById<AppCompatButton>(R.id.selectVariationBtn).isEnabled =
                                true
                            // Formats the price with no fraction digits in the app's locale,
                            // followed by the currency string.
                            getView()!!.findViewById<TextView>(R.id.priceTV).text =
                                "${numberFormat.format(variation.price.toInt())} ${appContainer.currencyString}"
                            getView()!!.findViewById<TextView>(R.id.priceTV).visibility =
                                View.VISIBLE
                            // The notice needs three things together: managed stock, a stock
                            // quantity of exactly 0 and a backorder value of "notify".
                            if (variation.managingStock != null && variation.managingStock == true) {
                                if (variation.stockQuantity != null && variation.stockQuantity!! == 0
                                    && (variation.backorder != null && variation.backorder == "notify")
                                ) {
                                    getView()!!.findViewById<TextView>(R.id.backorderTV).visibility =
                                        View.VISIBLE
                                    getView()!!.findViewById<TextView>(R.id.backorderTV).text =
                                        getString(R.string.can_backorder)
                                }
                            }

                            // The listener is set again on every selection state, so a click
                            // always carries the latest selection and its matched variation.
                            getView()!!.findViewById<AppCompatButton>(R.id.selectVariationBtn)
                                .setOnClickListener { _ ->
                                    viewModel.stateLiveData.value = CustomFieldsState(product.customFields, it.selection, variation)
                                }
                        } else {
                            getView()!!.findViewById<AppCompatButton>(R.id.selectVariationBtn).isEnabled =
                                false
                            getView()!!.findViewById<TextView>(R.id.priceTV).visibility =
                                View.GONE
                        }

                        // Every attribute except the one just changed gets its options recomputed;
                        // the spinner the user just touched keeps its list as it is.
                        attributesAll
                            .filter { attr -> attr.slug != it.lastSelectionSlug }
                            .forEach { attrToFilter ->
                                val variationsSelectView =
                                    getView()!!.findViewById<LinearLayout>(R.id.variationsSelectView)
                                        .findViewWithTag<View>(attrToFilter.slug)
                                // Drops this attribute's own choice so it does not narrow its own
                                // options. With {color: red, size: L}, the size spinner is
                                // filtered by {color: red} alone and keeps every size sold in red.
                                val selectionToFilter = HashMap(it.selection).also { map ->
                                    map.remove(attrToFilter.slug)
                                }
                                val vs = VariationsSelectionManager.filterVariations(
                                    variationsAll,
                                    selectionToFilter
                                )
                                // The spinner position maps to this same ordered collection,
                                // because the adapter below is filled from it in the same order.
                                val relevantOptions =
                                    VariationsSelectionManager.getRelevantOptions(vs, attrToFilter)
                                variationsSelectView.findViewById<Spinner>(R.id.spinner)
                                    .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                    override fun onNothingSelected(parent: AdapterView<*>?) = Unit

                                    override fun onItemSelected(
                                        parent: AdapterView<*>?,
                                        view: View?,
                                        position: Int,
                                        id: Long
                                    ) {
                                        val newSelection = HashMap(it.selection)
                                        val relevantOptionsList = relevantOptions.toList()
                                        val choice = relevantOptionsList[position]
                                        // Picking the empty "choose one" entry stores an empty
                                        // string, which the completeness check treats as not
                                        // selected.
                                        newSelection[attrToFilter.slug] = choice
                                        // Setting a new state re-runs this whole branch, and
                                        // `lastSelectionSlug` keeps the changed spinner from being
                                        // rebuilt.
                                        viewModel.stateLiveData.value = SelectionState(
                                            newSelection, attrToFilter.slug
                                        )
                                    }
                                }
                                variationsSelectView.findViewById<Spinner>(R.id.spinner).apply {
                                    (this.adapter as ArrayAdapter<String>).apply {
                                        clear()
                                        addAll(
                                            relevantOptions.toList().map { option ->
                                                if (option.isNotEmpty()) {
                                                    // Shows the option's display name instead of its
                                                    // slug; the slug must exist among the attribute's
                                                    // options, or the `!!` throws.
                                                    attrToFilter.options.find { vOpt -> vOpt.slug == option }!!.name
                                                } else {
                                                    getString(R.string.choose_one)
                                                }
                                            }
                                        )
                                    }
                                    // Restores the spinner to the attribute's current choice,
                                    // looked up by slug in the same ordered options.
                                    setSelection(
                                        relevantOptions.indexOf(
                                            it.selection[attrToFilter.slug]
                                        ), false
                                    )
                                }

                            }

                    }
                }

                is CustomFieldsState -> {
                    // A product with no custom fields skips this step and goes straight to
                    // quantity with its cart quantity and the chosen variation.
                    if(product.customFields == null || product.customFields.isEmpty()) {
                        viewModel.stateLiveData.value = QtySelectState(product.qtyInCart, it.variation)
                    } else {
                        getView()!!.findViewById<LinearLayout>(R.id.variationContainerView).visibility =
                            View.GONE
                        getView()!!.findViewById<LinearLayout>(R.id.customFieldsContainer).visibility =
                            View.VISIBLE
                        getView()!!.findViewById<LinearLayout>(R.id.qtySelectContainer).visibility =
                            View.GONE

                        // Builds the field views for this state; the apply button then moves on to
                        // quantity.
                        initCustomFields(product.customFields, it.variation)
                    }
                }
            }
        })


        // Picks the first step. Variable products wait for the variations load, products with
        // custom fields start at the fields step, and all others go straight to quantity with the
        // current cart count.
        if (product.type == "variable") {
            viewModel.getVariations(product.id)
        } else if(product.customFields != null && product.customFields.size > 0) {
            viewModel.stateLiveData.value = CustomFieldsState(product.customFields)
        } else {
            viewModel.stateLiveData.value = QtySelectState(initQty)
        }
    }

    /**
     * Carries the failing field's view so the catch block can show the error on it instead of only
     * reporting it.
     */
    class FieldException(val view: View, val msg: String) : Throwable(msg)

    /**
     * Inflates one input per "text" or "textarea" field and wires the apply button. Fields of any
     * other type are neither shown nor collected.
     */
    private fun initCustomFields(customFields: List<ProductCustomField>, variation: VariationsResponse.Data.Variation?) {
        /**
         * Read once when the fields are built; the selection kept here is passed on unchanged to
         * the quantity state.
         */
        val state = viewModel.stateLiveData.value as CustomFieldsState

        customFields.filter { listOf("text", "textarea").contains(it.type) }.forEach { field ->
            val fieldView = LayoutInflater.from(context).inflate(
                R.layout.layout_product_custom_fields_text,
                getView()!!.findViewById(R.id.customFieldsView),
                false
            )
            when (field.type) {
                "text" -> {
                    // A "text" field is limited to a single line, while a "textarea" gets at least
                    // three.
                    fieldView.findViewById<TextInputEditText>(R.id.customFieldET).maxLines = 1
                }
                "textarea" -> {
                    fieldView.findViewById<TextInputEditText>(R.id.customFieldET).minLines = 3
                }
            }
            // Appends one marker for required fields and another for optional ones to the label.
            fieldView.findViewById<TextInputLayout>(R.id.customFieldTIL).hint = "${field.label}${if(field.required) " (الزامی)" else " (اختیاری)"}"
            // The field name is the tag that the apply handler uses to find this input again.
            fieldView.tag = field.name
            (getView()!!.findViewById<LinearLayout>(R.id.customFieldsView)).addView(fieldView)
        }

        /**
         * Collects the values in field order and stops at the first required field left empty, so
         * only that field shows an error.
         */
        getView()!!.findViewById<AppCompatButton>(R.id.customFieldsApplyBtn).setOnClickListener {
            try {
                val customFieldsValues = customFields
                    .filter { listOf("text", "textarea").contains(it.type) }
                    .map { field ->
                        val view = getView()!!.findViewById<LinearLayout>(R.id.customFieldsView).findViewWithTag<View>(field.name)
                        val editTextValue = view.findViewById<TextInputEditText>(R.id.customFieldET).text.toString()
                        // An empty required field aborts the whole collection; optional fields may
                        // map to an empty string.
                        if(field.required && editTextValue.isEmpty()) throw FieldException(view, "فیلد ${field.label} الزامی است.")
                        field.name to editTextValue
                    }.toMap()

                // Moves to quantity, starting from the product's cart quantity and carrying the
                // variation, the selection and the collected values.
                viewModel.stateLiveData.value = QtySelectState(
                    product.qtyInCart,
                    variation,
                    state.selection,
                    customFieldsValues
                )
            } catch(ex: FieldException) {
                (ex.view as TextInputLayout).error = ex.msg
                // Stays on the fields step so the user can fill in the field and apply again.
                return@setOnClickListener
            }
        }
    }

    /**
     * Returns the highest quantity allowed, with 1000 as the value used when stock sets no limit.
     * A variation uses its `maxQty` string (1000 if empty). A product without a variation uses its
     * managed stock as an integer (7.0 becomes 7), or 1000 when stock is not managed.
     */
    private fun calculateMaxQty(
        product: Product,
        variation: VariationsResponse.Data.Variation?
    ): Int {
        return if (variation != null) {
            // Out-of-stock items that accept backorders are not limited by stock
            if (variation.backorder != null && variation.backorder == "notify") {
                // All three conditions must hold for the backorder case; a "notify" item that is
                // still in stock falls through to its normal limit.
                if (variation.stockQuantity != null && variation.stockQuantity!! == 0) {
                    if (variation.managingStock != null && variation.managingStock == true) {
                        return 1000
                    }
                }
            }
            if (variation.maxQty.isEmpty()) {
                1000
            } else {
                variation.maxQty.toInt()
            }
        } else {
            if (product.backorder != null && product.backorder == "notify") {
                // Compares the stock as a Double because the product keeps its stock quantity as a
                // floating-point value.
                if (product.stockQuantity == 0.0) {
                    if (product.isManagingStock) {
                        return 1000
                    }
                }
            }
            if (product.isManagingStock) {
                product.stockQuantity.toInt()
            } else {
                1000
            }
        }
    }


    /**
     * Read lazily from the bundle that `newInstance` fills, so it is first used only once the
     * arguments exist.
     */
    val product: Product by lazy { arguments!!.getSerializable("PRODUCT_ARG") as Product }
    val viewModel: BuyBtnDialogViewModel by viewModel()
    /**
     * Quantity changes from the bar and the buttons move in steps of this size.
     */
    val stepQty: Int by lazy { product.stepCount }
    val appContainer: AppContainer by lazy { activity!!.application as AppContainer }
    /**
     * Uses "fa" when the app has no default language, and drops all decimals from displayed
     * prices.
     */
    val numberFormat by lazy {
        NumberFormat.getNumberInstance(Locale(appContainer.defaultLang ?: "fa")).also {
            it.maximumFractionDigits = 0
        }
    }

    /**
     * Computed on every read, so it follows whatever `variation` holds at the time.
     */
    val maxQty: Int
        get() = calculateMaxQty(product, variation)
    lateinit var attributesAll: List<VariationsResponse.Data.Attribute>
    lateinit var variationsAll: List<VariationsResponse.Data.Variation>
    /**
     * Set only in the "keyboard" quantity branch, which is where `maxQty` starts to use the
     * variation's limit.
     */
    var variation: VariationsResponse.Data.Variation? = null
    /**
     * Read from the shopping cart each time, so it reflects the cart at the moment of access.
     */
    val initQty: Int
        get() = appContainer.shoppingCart.getProductQuantity(product.id)

    /**
     * Adds one spinner row per attribute, tagged with the attribute slug and labelled with its
     * name. The adapters start empty; the selection state fills them.
     */
    private fun initSpinners(attributes: List<VariationsResponse.Data.Attribute>) {
        attributes.forEach { attribute ->
            val variationsSpinnerView = LayoutInflater.from(context).inflate(
                R.layout.variation_select_attribute_spinner,
                getView()!!.findViewById(R.id.variationsSelectView),
                false
            )
            // This tag is the lookup key that the selection state uses with `findViewWithTag`.
            variationsSpinnerView.tag = attribute.slug
            variationsSpinnerView.findViewById<StyledTextView>(R.id.title).text =
                attribute.name
            getView()!!.findViewById<LinearLayout>(R.id.variationsSelectView)
                .addView(variationsSpinnerView)

            variationsSpinnerView.findViewById<Spinner>(R.id.spinner).also {
                it.adapter = ArrayAdapter<String>(
                    variationsSpinnerView.context,
                    R.layout.support_simple_spinner_dropdown_item,
                    mutableListOf()
                )
            }
        }
    }

    private fun initQtySelect(qtySelectView: View) {
        // Starts the display from the current cart quantity before any quantity state arrives.
        qtySelectView.findViewById<TextView>(R.id.quickBuyQtyText).text = initQty.toString()
        getView()!!.findViewById<StyledTextView>(R.id.maxQtyTextView).text =
            maxQty.toString()
        getView()!!.findViewById<AppCompatSeekBar>(R.id.seekBar).also {
            // `jumpDrawablesToCurrentState` shows the new position without animating from the old
            // one.
            it.progress = initQty / stepQty
            it.max = maxQty / stepQty
            it.jumpDrawablesToCurrentState()
        }
        getView()!!.findViewById<AppCompatSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Only user drags change state, which prevents a loop with the observer
                    // setting progress.
                    if (fromUser) {
                        // Converts bar steps back to units: progress 2 with a step of 3 gives
                        // quantity 6.
                        viewModel.stateLiveData.value =
                            (viewModel.stateLiveData.value as QtySelectState).copy(progress * stepQty)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit
                override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
            })

        qtySelectView.findViewById<AppCompatImageButton>(R.id.quickBuyDecBtn)
            .setOnClickListener {
                val state = viewModel.stateLiveData.value as QtySelectState
                val qty = state.qty - product.stepCount
                // Lets the quantity reach 0 but not go below it; with a step of 2, going down from
                // 1 is ignored.
                if (qty >= 0) {
                    viewModel.stateLiveData.value = state.copy(
                        qty
                    )
                }
            }

        qtySelectView.findViewById<AppCompatImageButton>(R.id.quickBuyIncBtn)
            .setOnClickListener {
                val state = viewModel.stateLiveData.value as QtySelectState
                val qty = state.qty + product.stepCount
                // Refuses a step above the limit: quantity 4 with a step of 2 and a limit of 5
                // stays at 4.
                if (qty <= maxQty) {
                    viewModel.stateLiveData.value = state.copy(
                        qty
                    )
                }
            }
        getView()!!.findViewById<AppCompatButton>(R.id.buyBtn).setOnClickListener {
            val state = viewModel.stateLiveData.value as QtySelectState


            val variationId = state.variation?.variationId
            // Attributes are sent only with a positive variation id; otherwise the line item has
            // no variation map.
            val variationAtt =
                if (variationId != null && variationId > 0) state.variation?.attributes?.mapKeys {
                    decodeUTF8(
                        it.key
                    )
                } else null
            submitBuy(state.qty, variationId, variationAtt, state.customFieldValues)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates the single layout that holds the selection, custom field and quantity
        // containers.
        return inflater.inflate(R.layout.dialog_select_product_qty, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Widens the dialog to full width on each resume, with height fitting its content.
        dialog.window.attributes = dialog.window.attributes.also {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The window feature must be requested before the dialog's content is set, which the
        // fragment does later.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    /**
     * Passes the line item to the host activity and closes the dialog; the host must be a
     * `BaseCartActivity`.
     */
    private fun submitBuy(qty: Int, variationId: Int?, variationAtt: Map<String, String>?, customFields: Map<String, String>?) {
        (activity as BaseCartActivity).submitAddProductToCart(
            CartLineItem().also {
                it.productId = product.id
                it.quantity = qty
                it.variation = variationAtt
                it.customFields = customFields
                it.variationId = variationId
            }
        )
        dismiss()
    }

    companion object {

        /**
         * Stores the product under the key that the lazy `product` property reads back.
         */
        fun newInstance(product: Product): BuyBtnDialog {
            return BuyBtnDialog().also {
                it.arguments = Bundle().also { b ->
                    b.putSerializable("PRODUCT_ARG", product)
                }
            }
        }
    }
}
