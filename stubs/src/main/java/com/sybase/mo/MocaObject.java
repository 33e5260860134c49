// Replacement of the messaging client (stubs/): a client object the server calls by name; register
// it with MessagingClientLib.register.
package com.sybase.mo;

public abstract class MocaObject {
    final String name;

    public MocaObject(String name) {
        this.name = name;
    }

    public abstract void run(String method, MoParamList params) throws Exception;
}
