/*
 * Exception that carries an integer error code; finishInit returns the same instance, so
 * construction can chain.
 */
package com.sybase.reflection;

import com.sybase.mobile.BaseException;

public class AbstractClassException extends BaseException {

    public AbstractClassException(int errorCode) {
        super(errorCode);
    }

    public AbstractClassException finishInit() {
        return this;
    }
}
