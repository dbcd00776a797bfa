/*
 * Narrows a product's variations to those that fit the attribute choices made so far, and lists
 * the options still worth offering for one attribute. An empty choice means "not chosen", and an
 * empty or missing value on a variation means it accepts any option. Both functions therefore
 * agree on what counts as a match.
 */
package com.syvetor.store.wooplazamode.fragment.BuyBtnDialog

import com.syvetor.store.wooplazamode.apiModels.VariationsResponse.Data.Attribute
import com.syvetor.store.wooplazamode.apiModels.VariationsResponse.Data.Variation

object VariationsSelectionManager {
    private fun allows(variation: Variation, slug: String, choice: String): Boolean {
        val option = variation.attributes?.get(slug)
        // Example: a variation with color "" accepts "red" and "blue"; one with color "red"
        // accepts "red" and "" but rejects "blue".
        return choice.isEmpty() || option.isNullOrEmpty() || option == choice
    }

    fun filterVariations(variations: List<Variation>, selection: Map<String, String>): List<Variation> =
        variations.filter { v -> selection.all { (slug, choice) -> allows(v, slug, choice) } }

    fun getRelevantOptions(variations: List<Variation>, attribute: Attribute): List<String> =
        listOf("") + attribute.options.map { it.slug }
            .filter { option -> variations.any { allows(it, attribute.slug, option) } }
}
