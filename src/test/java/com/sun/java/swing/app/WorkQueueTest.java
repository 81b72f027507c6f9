/*
 * Checks that a WorkQueue still runs queued work after an earlier item throws.
 */
package com.sun.java.swing.app;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class WorkQueueTest {
    /**
     * The Work throws the given failure, or counts the latch down when there is none; failing work
     * gets priority 0, the other 100.
     */
    private static Work work(final RuntimeException failure, final CountDownLatch done) {
        return new Work() {
            public void run() {
                if (failure != null)
                    throw failure;
                done.countDown();
            }
            public int getPriority() { return failure != null ? 0 : 100; }
            public boolean isCritical() { return false; }
        };
    }

    @Test
    public void workAfterFailedWorkStillRuns() throws Exception {
        WorkQueue queue = new WorkQueue();
        CountDownLatch done = new CountDownLatch(1);
        // The failing work has the lower priority value, so it runs first.
        queue.add(work(new IllegalStateException("fetch failed"), done));
        queue.add(work(null, done));
        // The timeout makes a queue that stops after the failure fail the test instead of hanging
        // it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
