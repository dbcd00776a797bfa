/*
 * Binds a schedule: a status string, a message, and a list of per-day entries, each with its own
 * hour ranges. A missing times key leaves getTimes returning null, not an empty list.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleTime implements Serializable {

    @JsonProperty("status")
    String mStatus;

    @JsonProperty("times")
    List<ScheduleTimeEntry> mTimes;

    @JsonProperty("message")
    String mMessage;

    public String getStatus() {
        return mStatus;
    }

    public List<ScheduleTimeEntry> getTimes() {
        return mTimes;
    }

    public String getMessage() {
        return mMessage;
    }
}
