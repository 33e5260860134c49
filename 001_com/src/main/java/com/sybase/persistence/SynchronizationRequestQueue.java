package com.sybase.persistence;

import com.sybase.collections.GenericList;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A first-in first-out queue of synchronization requests, shared by the threads that queue them
 * and the background thread that runs them.
 */
public class SynchronizationRequestQueue {
	private final LinkedList<SynchronizationRequest> __requests = new LinkedList<SynchronizationRequest>();

	public synchronized void enqueue(SynchronizationRequest request) {
		__requests.addLast(request);
		// Wakes every thread blocked in peek.
		notifyAll();
	}

	/**
	 * Removes and returns the oldest request, or null when the queue is empty.
	 */
	public synchronized SynchronizationRequest dequeue() {
		return __requests.pollFirst();
	}

	/**
	 * Waits until the queue holds a request, then returns true; returns false if the waiting
	 * thread is interrupted.
	 */
	public synchronized boolean peek() {
		// Does not remove the request; another thread may dequeue it first, so the dequeue that
		// follows can still return null.
		try {
			while (__requests.isEmpty()) {
				wait();
			}
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	public synchronized int size() {
		return __requests.size();
	}

	public synchronized void clear() {
		__requests.clear();
	}

	/**
	 * Iterates the queued requests, oldest first. Only the thread that changes the queue may use
	 * it.
	 */
	public ListIterator<SynchronizationRequest> getRequestIterator() {
		// Not synchronized and over the live list: an enqueue during iteration makes its next call
		// throw ConcurrentModificationException.
		return __requests.listIterator();
	}

	public synchronized void copyRequestsTo(GenericList<SynchronizationRequest> requests) {
		// Copies under the queue's lock, oldest first, so the copy cannot interleave with an
		// enqueue.
		requests.addAll(__requests);
	}
}
