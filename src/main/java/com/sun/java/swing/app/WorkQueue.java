/*
 * Runs submitted Work objects one at a time on a background thread, taking them in ascending
 * priority order. add inserts each item at its sorted position and starts a handler thread if none
 * is running. The handler repeatedly removes the head of the list and runs it. When the list is
 * empty it clears the thread field under the queue lock, so a later add starts a fresh thread.
 * Property listeners get a running change from false to true when a handler starts, and back when
 * it ends.
 */
package com.sun.java.swing.app;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorkQueue  {

    private Thread _thread;
    private List<Work> _workers = new ArrayList<Work>();
    private static final WorkComparator WORK_COMPARATOR = new WorkComparator();
    protected ListenerHelper _listenerHelper = new ListenerHelper(this);

    /**
     * Drops every non-critical item still waiting; j only advances past kept items, so after a
     * removal the next item is checked at the same index. For example, with [critical, plain,
     * critical] the loop keeps index 0, removes index 1, then checks the second critical at index
     * 1. An item already running is unaffected, since it was taken off the list before it ran.
     */
    public synchronized void forceExit() {
        int counter = _workers.size();
        int j = 0;
        Work work;
        for (int i = 0; i < counter; i++) {
            work = (Work)_workers.get(j);
            if (!work.isCritical()) {
                _workers.remove(work);
                work = null;
            } else {
                j++;
            }
        }
    }

    public boolean ended() {
        if (_workers.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * Adds a worker to the list of tasks that must be executed,
     * ordered by priority.
     */
    public synchronized void add(Work worker) {
        startThreadIfNecessary();
        // A negative result encodes the insertion point as -(point) - 1, so -1 - index recovers
        // it. A non-negative result is the position of an item with equal priority, and the new
        // item goes there.
        int index = Collections.binarySearch(_workers, worker, WORK_COMPARATOR);
        if (index < 0) {
            index = -1 - index;
        }
        (_workers).add(index, worker);
    }

    public synchronized boolean isRunning() {
        return (_thread != null);
    }

    public String toString() {
        String result = super.toString();

        synchronized(this) {
            result += " ";
            result += _workers.toString();
        }

        return result;
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        _listenerHelper.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        _listenerHelper.removePropertyChangeListener(pcl);
    }

    private synchronized Work getNextWork() {
        if (_workers.size() > 0) {
            Work worker = (_workers).remove(0);
            return worker;
        }
        return null;
    }

    private void startThreadIfNecessary() {
        Thread thread = null;
        synchronized(this) {
            if (_thread != null) {
                return; // Already started
            }
            _thread = new Thread(new Handler());
            thread = _thread;
        }
        thread.start();
    }

    private class Handler implements Runnable {
        public void run() {
            _listenerHelper.firePropertyChange("running", Boolean.FALSE, Boolean.TRUE);
            while (true) {
                Work worker;
                synchronized(WorkQueue.this) {
                    worker = getNextWork();

                    if (worker == null) {
                        _thread = null;
                    }
                }
                if (worker == null) {
                    break;
                }
                else {
                    // We call directly to the worker run method.
                    // The work object must define it's own mechanism for
                    // showing progress or status to the user.
                    try {
                        worker.run();
                    } catch (RuntimeException e) {
                        // A failing item is passed to the thread's uncaught-exception handler, so
                        // the loop goes on to the next item.
                        Thread current = Thread.currentThread();
                        current.getUncaughtExceptionHandler().uncaughtException(current, e);
                    }
                }
            }
            _listenerHelper.firePropertyChange("running", Boolean.TRUE, Boolean.FALSE);
        }
    }

    private static class WorkComparator implements Comparator<Work> {

        public int compare(Work left, Work right) {
            int leftValue = ((Work)left).getPriority();
            int rightValue = ((Work)right).getPriority();
            int result = (leftValue - rightValue);
            return result;
        }

        public boolean equals(Object o) {
            return o == this;
        }
    }
}
