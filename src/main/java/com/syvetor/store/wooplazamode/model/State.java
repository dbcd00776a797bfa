/*
 * Read-only model of a state taken from JSON "id" and "name" keys, dropping other keys.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class State implements Serializable {

    /**
     * Jackson fills these package-private fields directly, with no setters, so a missing key
     * leaves its getter returning null.
     */
    @JsonProperty("id")
    String mId;

    @JsonProperty("name")
    String mName;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
