/*
 * Checks ReadWriteLockManager with a two-payload provider. Two threads each take a read lock twice
 * and hold it, then a writer thread must wait until both readers release. Latches order the steps:
 * bothReading confirms that both readers hold before the writer starts, and finish lets them
 * release.
 */
package com.sybase.afx.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sybase.persistence.ConnectionProfile;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class ReadWriteLockManagerTest {

    /**
     * Each acquire hands out a new Object, so assertSame on reentry shows the manager gives the
     * thread the payload it already holds, not a fresh one.
     */
    private static class Pool implements PayloadProvider {
        public int getMaxNumberOfPayloads() { return 2; }
        public Object acquirePayload() { return new Object(); }
        public void releasePayload(Object pl) { }
        public void clearPayload() { }
        public ConnectionProfile getConnectionProfile() { return null; }
    }

    @Test
    public void twoReadersShareAndAWriterWaits() throws Exception {
        ReadWriteLockManager lock = new ReadWriteLockManager(new Pool());
        CountDownLatch bothReading = new CountDownLatch(2);
        CountDownLatch finish = new CountDownLatch(1);
        Runnable reader = () -> {
            Object connection = lock.acquireReadLock();
            assertSame(connection, lock.acquireReadLock()); // reentry keeps the connection
            bothReading.countDown();
            try {
                finish.await();
            } catch (InterruptedException ignore) {
            }
            lock.releaseLock();
            lock.releaseLock();
        };
        Thread r1 = new Thread(reader);
        Thread r2 = new Thread(reader);
        r1.start();
        r2.start();
        assertTrue(bothReading.await(5, TimeUnit.SECONDS));

        AtomicBoolean writing = new AtomicBoolean();
        Thread writer = new Thread(() -> {
            lock.acquireWriteLock();
            writing.set(true);
            lock.releaseLock();
        });
        writer.start();
        // The pause gives the writer time to take the lock if it could; this can only show that
        // the write lock was not taken within 200 ms.
        Thread.sleep(200);
        assertFalse(writing.get());

        finish.countDown();
        writer.join(5000);
        assertTrue(writing.get());
    }
}
