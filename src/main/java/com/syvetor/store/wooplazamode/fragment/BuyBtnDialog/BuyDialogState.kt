/*
 * States of the buy dialog as a closed set. A state is either choosing a quantity with an optional
 * chosen variation, selection and custom field values, or picking attribute options with the last
 * changed attribute slug, or filling custom fields. Selections map attribute slugs to chosen
 * option slugs, in the same form VariationsSelectionManager filters with.
 */
package com.syvetor.store.wooplazamode.fragment.BuyBtnDialog

import com.syvetor.store.wooplazamode.apiModels.VariationsResponse.Data.Variation
import com.syvetor.store.wooplazamode.model.ProductCustomField

sealed class BuyDialogState {
    data class QtySelectState(
        val qty: Int,
        val variation: Variation? = null,
        val selection: Map<String, String>? = null,
        val customFieldValues: Map<String, String>? = null
    ) : BuyDialogState()

    data class SelectionState(val selection: Map<String, String>, val lastSelectionSlug: String) : BuyDialogState()

    data class CustomFieldsState(
        val customFields: List<ProductCustomField>?,
        val selection: Map<String, String>? = null,
        val variation: Variation? = null
    ) : BuyDialogState()
}
