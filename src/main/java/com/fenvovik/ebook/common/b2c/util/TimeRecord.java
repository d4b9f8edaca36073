/*
 * Mutable timing entry for one id. Its state moves from 0 (created) to 1 (markStarted) to 2
 * (markEnded), and setState lets callers reset it. elapsedTime is set by the caller, not computed
 * here. equals is not overridden, so list lookups compare identity.
 */
package com.fenvovik.ebook.common.b2c.util;

public class TimeRecord {
    private int id;
    private long startTime;
    private long endTime;
    private int state = 0;
    private long elapsedTime;

    public TimeRecord(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * No checks are made, so a value computed from an end before the start is stored as a negative
     * number.
     */
    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void markEnded(long currentTimeMillis) {
        this.state = 2;  // 2: Ended
        this.endTime = currentTimeMillis;
    }

    public void markStarted(long currentTimeMillis) {
        this.state = 1;  // 1: Started
        this.startTime = currentTimeMillis;
    }
}
