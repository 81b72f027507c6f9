package com.sun.java.swing.calendar;

import java.util.Date;

/**
 * An immutable span of time from start to end, both inclusive, in milliseconds since the epoch.
 */
public class DateSpan {
    private long _start;
    private long _end;

    public DateSpan(long start, long end) {
        _start = start;
        _end = end;
    }

    public DateSpan(Date start, Date end) {
        this(start.getTime(), end.getTime());
    }

    public long getStart() {
        return _start;
    }

    public long getEnd() {
        return _end;
    }

    public Date getStartAsDate() {
        return new Date(_start);
    }

    public Date getEndAsDate() {
        return new Date(_end);
    }

    /**
     * Returns the union of this span and the given one: the smallest span covering both.
     */
    public DateSpan add(DateSpan span) {
        return add(span.getStart(), span.getEnd());
    }

    /**
     * Returns a new span widened to include start to end.
     */
    public DateSpan add(long start, long end) {
        return new DateSpan(Math.min(_start, start), Math.max(_end, end));
    }

    public boolean contains(long time) {
        return time >= _start && time <= _end;
    }

    public boolean contains(long start, long end) {
        return start >= _start && end <= _end;
    }

    public boolean contains(DateSpan span) {
        return contains(span.getStart(), span.getEnd());
    }

    public boolean intersects(long start, long end) {
        return start <= _end && end >= _start;
    }

    public boolean intersects(DateSpan span) {
        return intersects(span.getStart(), span.getEnd());
    }

    public boolean equals(Object o) {
        if (!(o instanceof DateSpan)) {
            return false;
        }
        DateSpan span = (DateSpan)o;
        return _start == span._start && _end == span._end;
    }

    public int hashCode() {
        return (int)(_start ^ (_start >>> 32)) * 31 + (int)(_end ^ (_end >>> 32));
    }

    public String toString() {
        return "DateSpan [" + getStartAsDate() + " - " + getEndAsDate() + "]";
    }
}
