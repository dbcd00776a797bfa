/*
 * Carries the single string read from the JSON key message. Other keys are ignored, and a missing
 * key gives null.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PinnedMessage implements Serializable {

    @JsonProperty("message")
    String mMessage;

    public String getMessage() {
        return mMessage;
    }
}
