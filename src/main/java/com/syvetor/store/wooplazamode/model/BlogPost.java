/*
 * Serializable JSON model of a blog post's id, title and HTML content, passed in intents to the
 * blog screen. Missing keys leave the id 0 and the strings null, and unknown keys are ignored.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BlogPost implements Serializable {

    @JsonProperty("id")
    int mId;

    @JsonProperty("title")
    String mTitle;

    @JsonProperty("content")
    String mContent;

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }
}
