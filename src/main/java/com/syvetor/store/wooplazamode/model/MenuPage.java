/*
 * Reads one menu page from JSON. A missing page_id leaves the id at 0, and a missing title leaves
 * it null.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuPage implements Serializable {

    @JsonProperty("page_id")
    int mPageId;

    @JsonProperty("title")
    String mTitle;

    public int getPageId() {
        return mPageId;
    }

    public String getTitle() {
        return mTitle;
    }
}
