package com.sybase.reflection;

import java.util.Observable;

/**
 * The observers registered for one kind of data change. Each notification reaches them all.
 */
public class ObserverManager extends Observable {

    @Override
    public void notifyObservers(Object arg) {
        // Observable tells nobody unless it has been marked changed.
        setChanged();
        // Observable clears the changed mark during this call, so each call must set it again or
        // later notifications would reach no one.
        super.notifyObservers(arg);
    }
}
