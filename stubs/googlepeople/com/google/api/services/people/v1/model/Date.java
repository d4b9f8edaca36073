/*
 * Stand-in (stubs/googlepeople): a People API date, the full year and the month counted from 1.
 */
package com.google.api.services.people.v1.model;

public class Date {
    private Integer year;
    private Integer month;
    private Integer day;

    public Integer getYear() {
        return year;
    }

    public Integer getMonth() {
        return month;
    }

    public Integer getDay() {
        return day;
    }
}
