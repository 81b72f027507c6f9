/*
 * Editing contract keyed by an AbstractDateView and an EventWrapper: supplies an editor component,
 * then starts, cancels or commits an edit, a commit optionally with a RecurrenceRule.ModifyRange.
 * isEditorDirty reports unsaved changes.
 */
package com.sun.java.swing.calendar;

import java.awt.Component;

import org.pelrarix.groupware.glow.calendar.RecurrenceRule;

public interface EventEditor {
    public Component getEditorComponent(AbstractDateView view, AbstractDateView.EventWrapper w);

    public Component getEditor();

    public void startEditing(AbstractDateView view, AbstractDateView.EventWrapper w, boolean programmatic);

    public void cancelEdit(AbstractDateView view, AbstractDateView.EventWrapper w);

    public void commitEdit(AbstractDateView view, AbstractDateView.EventWrapper w);

    public void commitEdit(AbstractDateView view, AbstractDateView.EventWrapper w, RecurrenceRule.ModifyRange modifyRange);

    public boolean isEditorDirty();
}
