/*
 * Binds only the status string of this setting from JSON. Other keys are ignored, and a missing
 * status reads as null.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderSendReceiveSetting implements Serializable {

    @JsonProperty("status")
    String mStatus;

    public String getStatus() {
        return mStatus;
    }
}
