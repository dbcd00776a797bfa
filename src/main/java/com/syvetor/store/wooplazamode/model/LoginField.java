/*
 * Binds one login form field from JSON: name, title and type come from the keys of the same names.
 * Unknown keys are dropped, and a missing key leaves its getter returning null.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginField implements Serializable {

    @JsonProperty("name")
    String mName;

    @JsonProperty("title")
    String mTitle;

    @JsonProperty("type")
    String mType;

    public String getName() {
        return mName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }
}
