/*
 * Checks how server calls passed to SupHandler reach a QueueConnectionImpl. A connection made for
 * a package receives messages whose pkg header names that package in any letter case, and stops
 * receiving once its listener is set to null. A connection made with a ReadWriteLockManager
 * receives messages addressed by the client id, and the write lock its listener takes is free
 * again afterwards, so another thread can take it. setUp prepares the Android context, the
 * registry and the messaging library before SupHandler is used.
 */
package com.sybase.sup.client.mbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sybase.afx.json.JsonMessage;
import com.sybase.afx.util.PayloadProvider;
import com.sybase.afx.util.ReadWriteLockManager;
import com.sybase.messaging.common.AndroidContext;
import com.sybase.mo.MessagingClientLib;
import com.sybase.mo.MessagingClientMoObject;
import com.sybase.mo.MoBinary;
import com.sybase.persistence.ConnectionProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueueConnectionImplTest {

    /**
     * Listeners fill this in method:content form. The asserts run right after the server calls
     * return, so delivery has already happened on the test thread by then.
     */
    private final List<String> received = new ArrayList<String>();

    @Before
    public void setUp() {
        // Runs before each test, so SupHandler's message path has the application context and an
        // initialized client library.
        AndroidContext.setContext(RuntimeEnvironment.getApplication());
        RegistryUtil.setApplicationContext(RuntimeEnvironment.getApplication());
        MessagingClientLib.initInstance("app");
    }

    private static MoBinary data(String text) {
        MessagingClientMoObject call = new MessagingClientMoObject();
        // Wraps the text as binary parameter data, the payload form
        // handleAsyncMethodCallFromServer takes.
        call.createParam("Data", 6, false, text.getBytes());
        return call.getParam("Data").getBinary();
    }

    private MessageListener recorder() {
        return new MessageListener() {
            public void onMessage(JsonMessage message) {
                received.add(message.getHeaders().getString("method") + ":" + message.getContentString());
            }
        };
    }

    @Test
    public void packageConnectionGetsItsMessagesUntilItsListenerIsCleared() throws Exception {
        QueueConnectionImpl connection = new QueueConnectionImpl(new ConnectionProfile(), "Sales:1.0");
        connection.setListener(recorder());
        // The pkg header is upper case while the connection was made as "Sales:1.0", and the
        // message still arrives, so matching ignores case.
        SupHandler.getInstance().handleAsyncMethodCallFromServer("{\"pkg\":\"SALES:1.0\",\"method\":\"tcn\"}", data("{\"a\":1}"));
        connection.setListener(null);
        // This message is dropped because no listener is set any more, so received keeps its
        // single entry.
        SupHandler.getInstance().handleAsyncMethodCallFromServer("{\"pkg\":\"sales:1.0\",\"method\":\"tcn\"}", data("{}"));
        assertEquals("[tcn:{\"a\":1}]", received.toString());
    }

    @Test
    public void clientIdConnectionReleasesTheDatabaseLockItsListenerTook() throws Exception {
        // The payload provider is a dummy; only the lock's holding and releasing matter here.
        final ReadWriteLockManager lock = new ReadWriteLockManager(new PayloadProvider() {
            public int getMaxNumberOfPayloads() { return 1; }
            public Object acquirePayload() { return new Object(); }
            public void releasePayload(Object pl) { }
            public void clearPayload() { }
            public ConnectionProfile getConnectionProfile() { return null; }
        });
        QueueConnectionImpl connection = new QueueConnectionImpl(new ConnectionProfile(), lock);
        connection.setListener(new MessageListener() {
            public void onMessage(JsonMessage message) {
                lock.acquireWriteLock(); // as the message listener's write transaction does
                received.add(message.getHeaders().getString("method"));
            }
        });
        // Addressed by client id instead of package. The cid is the registry's own, so the call
        // reaches this connection.
        SupHandler.getInstance().handleAsyncMethodCallFromServer(
                "{\"cid\":" + RegistryUtil.getCid() + ",\"method\":\"importResult\"}", data("{}"));
        assertEquals("[importResult]", received.toString());
        // If the listener's write lock were still held, this thread would block and the 5-second
        // wait would return false.
        final CountDownLatch written = new CountDownLatch(1);
        new Thread() {
            public void run() {
                lock.acquireWriteLock();
                written.countDown();
            }
        }.start();
        assertTrue(written.await(5, TimeUnit.SECONDS));
        // Clears the listener at the end; the package test shows that a cleared listener gets no
        // more messages.
        connection.setListener(null);
    }
}
