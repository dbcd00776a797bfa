/*
 * JSON model of a customer profile, with unknown keys ignored. Only the id is readable here, and
 * BaseCartActivity sends it along with the cart.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Customer implements Serializable {

    /**
     * Boxed, so a profile without an id yields null rather than 0.
     */
    @JsonProperty("id")
    Integer mId;

    @JsonProperty("username")
    String mUsername;

    @JsonProperty("email")
    String mEmail;

    @JsonProperty("first_name")
    String mFirstName;

    @JsonProperty("last_name")
    String mLastName;

    @JsonProperty("mobile")
    String mMobile;

    public Integer getId() {
        return mId;
    }
}
