/*
 * One day of a schedule: the day number as an int (0 if absent) and that day's hour ranges, which
 * are null when the key is missing.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleTimeEntry implements Serializable {

    @JsonProperty("day")
    int mDay;

    @JsonProperty("hours")
    List<ScheduleTimeEntryHour> mHours;

    public int getDay() {
        return mDay;
    }

    public List<ScheduleTimeEntryHour> getHours() {
        return mHours;
    }
}
