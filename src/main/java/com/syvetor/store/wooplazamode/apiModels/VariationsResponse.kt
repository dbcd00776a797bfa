/*
 * Jackson models for a product's variations answer, which holds the variations and the attributes
 * with their options. Defaults on every field let missing keys deserialize to empty values, and
 * unknown keys are ignored at every level. The buy dialog's view model parses it, and
 * VariationsSelectionManager filters the lists.
 */
package com.syvetor.store.wooplazamode.apiModels

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

// Every parameter has a default, so Kotlin also makes the no-arg constructor Jackson needs.
@JsonIgnoreProperties(ignoreUnknown = true)
data class VariationsResponse(@field:JsonProperty("data") var data: Data = Data()) {

    /**
     * Missing variations or attributes keys give empty lists rather than null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Data(
        @field:JsonProperty("variations") var variations: List<Variation> = listOf(),
        @field:JsonProperty("attributes") var attributes: List<Attribute> = listOf()
    ) {

        /**
         * attributes maps an attribute slug to the option this variation fixes; an empty or absent
         * entry is treated as matching any choice by VariationsSelectionManager. Price and max
         * quantity stay strings as sent, and the stock fields are null when absent.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Variation(
            @field:JsonProperty("variation_id") var variationId: Int = 0,
            @field:JsonProperty("attributes") var attributes: Map<String, String>? = null,
            @field:JsonProperty("price") var price: String = "",
            @field:JsonProperty("managing_stock") var managingStock: Boolean? = null,
            @field:JsonProperty("stock_quantity") var stockQuantity: Int? = null,
            @field:JsonProperty("backorder") var backorder: String? = null,
            @field:JsonProperty("max_qty") var maxQty: String = ""
        )

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Attribute(
            @field:JsonProperty("slug") var slug: String = "",
            @field:JsonProperty("name") var name: String = "",
            @field:JsonProperty("options") var options: List<Option> = listOf()
        )

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Option(
            @field:JsonProperty("slug") var slug: String = "",
            @field:JsonProperty("name") var name: String = ""
        )
    }
}
