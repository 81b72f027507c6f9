/*
 * A task for WorkQueue: body, sort priority, and survival of forceExit.
 */
package com.sun.java.swing.app;

public interface Work {
    public void run();
    
    public int getPriority();

    public boolean isCritical();
}
