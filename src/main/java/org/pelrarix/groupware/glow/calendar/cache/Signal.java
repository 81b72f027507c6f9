/*
 * Single flag guarded by the object's monitor. set waits for the flag to be clear before raising
 * it, clear lowers it and wakes all waiters, and waitFor blocks until the flag matches. An
 * interrupt is printed and the call returns, so set may return without raising the flag.
 */
package org.pelrarix.groupware.glow.calendar.cache;

class Signal {
    private boolean signal= false;
  
    synchronized void set() {
      try {
        while(signal) {
          wait();
        }
        signal= true;
      } catch (InterruptedException ie) {
        ie.printStackTrace();
      }
    }
  
    synchronized void clear() {   
      signal= false;
      notifyAll();
    }

    void waitForSet() {
      waitFor(true);
    }

    void waitForClear() {
      waitFor(false);
    }

    synchronized void waitFor(boolean b) {
      try {
        while (signal != b)
          wait();
      } catch (InterruptedException ie) {
        ie.printStackTrace();
      }
    }
}
