/*
 * Describes a calendar entry with a summary, start and end as long values, an all-day flag,
 * editability and recurrence; the setters also have overloads taking a RecurrenceRule.ModifyRange.
 */
package com.sun.java.swing.calendar;

import org.pelrarix.groupware.glow.calendar.RecurrenceRule;

public interface Event extends CalItem {
    public String getSummary();

    public void setSummary(String summary);
    public void setSummary(String summary, RecurrenceRule.ModifyRange modifyRange);

    public boolean isEditable();

    public boolean isAllDay();

    public long getStart();

    public long getEnd();

    public void setRange(long start, long end);
    public void setRange(long start, long end, RecurrenceRule.ModifyRange range);

    public boolean isRecurring();
}
