/*
 * Holds an id with a start and an end; the empty constructor serves JSON parsing, and the other
 * builds a timer in code.
 */
package com.caldaza.model;

/**
 * One event's window, in epoch milliseconds.
 */
public class TimerObject {
    private int id;
    private long start;
    private long end;

    public TimerObject() {
    }

    public TimerObject(int id, long start, long end) {
        this.id = id;
        this.start = start;
        this.end = end;
    }

    public int getId() {
        return id;
    }

    public long getStartTime() {
        return start;
    }

    public long getEndTime() {
        return end;
    }
}
