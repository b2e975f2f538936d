package com.ds.dsll.old.view.pickerview.data;

/**
 * Which wheels a time picker shows: ALL is year, month, day, hour and minute; YEAR_MONTH_DAY the
 * date only; HOURS_MINS the time of day only.
 */
public enum Type {
    ALL,
    YEAR_MONTH_DAY,
    HOURS_MINS
}
