package com.sun.java.swing.recordsettable;

import java.util.EventListener;

/**
 * RecordSetModelListeners listen to change events from RecordSetModels.
 * Listeners can be added to RecordSetModels and they will be notified of a change.
 */
public interface RecordSetModelListener extends EventListener {
    /**
     * Invoked to indicate that a record has changed.
     */
    public void recordChanged(RecordChangeEvent e);

    /**
     * Invoked when the model's structure changes rather than a single record.
     */
    public void structChanged();
}
