/*
 * Key/value entry from a cart line's item_data; toString gives "key: value", and missing parts
 * print as "null".
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartLineItemItemData implements Serializable {

    @JsonProperty("key")
    String mKey;

    @JsonProperty("value")
    String mValue;

    @Override
    public String toString() {
        return mKey + ": " + mValue;
    }
}
