/*
 * Binds one custom product field definition from JSON: its name, label, type and whether it is
 * required. A missing required key leaves the flag false, and missing strings stay null.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductCustomField implements Serializable {

    @JsonProperty("name")
    String mName;

    @JsonProperty("label")
    String mLabel;

    @JsonProperty("type")
    String mType;

    @JsonProperty("required")
    boolean mRequired;

    public String getName() {
        return mName;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getType() {
        return mType;
    }

    public boolean getRequired() {
        return mRequired;
    }
}
