package com.sybase.afx.util;

/**
 * A granted or waiting lock request of one thread. A grant starts with one use; reentry counts up
 * and each release counts down.
 */
class LockThreadInfo {

    Object payload;

    Thread associatedThread;

    int lockType;

    /**
     * Starts at 1 because the grant itself is the first use.
     */
    int usageCount = 1;

    boolean alreadyNotified;
}
