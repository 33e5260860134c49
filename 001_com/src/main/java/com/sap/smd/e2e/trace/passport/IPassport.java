/*
 * Declares a passport: tracing fields such as component name and type, user, action, client,
 * service, transaction, root context and connection IDs, connection counter and trace flag, each
 * with a getter and setter. It also offers output as an encoded string, as bytes, or as printed
 * text.
 */
package com.sap.smd.e2e.trace.passport;

import java.io.PrintStream;

public interface IPassport {

    /**
     * Two update overloads: one takes a received encoded passport, a transaction id and an int
     * flag, the other takes this component's name, its type and a long flag.
     */
    public void update( String encodedPassport, IGuid businessTransactionId, int traceFlag );

    public void update( String myComponentName, int compType, long tracingFlag);

    public void print( PrintStream stream );

    public String getEncoded();

    public byte[] getBytes();

    public int getTraceFlag();

    public String getComponentName();

    public int getService();

    public String getUserId();

    public String getAction();

    public int getActionType();

    public String getPreviousComponentName();

    public IGuid getTransactionId();

    public String getClient();

    public int getComponentType();

    public IGuid getRootContextId();

    public IGuid getConnectionId();

    public int getConnectionCounter();

    public void setTraceFlag(int traceFlag);

    public void setComponentName(String componentName);

    public void setService(int service);

    public void setUserId(String userId);

    public void setAction(String action);

    public void setActionType(int actionType);

    public void setPreviousComponentName(String previousComponentName);

    public void setTransactionId(IGuid transactionId);

    public void setClient(String client);

    public void setComponentType(int compType);

    public void setRootContextId(IGuid rootContextId);

    public void setConnectionId(IGuid connectionId);

    public void setConnectionCounter(int counter);
	
}
