/*
 * One range whose start and end are kept as the raw JSON strings; nothing here parses or compares
 * them.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleTimeEntryHour implements Serializable {

    @JsonProperty("start")
    String mStart;

    @JsonProperty("end")
    String mEnd;

    public String getStart() {
        return mStart;
    }

    public String getEnd() {
        return mEnd;
    }
}
