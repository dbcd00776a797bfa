/*
 * Pairs an attribute slug with the option chosen for one variation. ProductVariation$$Parcelable
 * writes it with Java serialization, so its fields must stay serializable.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductVariationAttribute implements Serializable {

    @JsonProperty("slug")
    String mSlug;

    @JsonProperty("option")
    String mOption;

    public String getSlug() {
        return mSlug;
    }

    public String getOption() {
        return mOption;
    }
}
