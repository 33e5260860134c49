// Replacement of the messaging client (stubs/): an unnamed MoObject for calls to server objects.
package com.sybase.mo;

public class MessagingClientMoObject extends MoObject {
    public MessagingClientMoObject() {
        super(null);
    }
}
