/*
 * Times each messaging-client request under its name as an HttpRequest interval of the performance
 * agent singleton. The interval starts in onRequestStart and stops in onRequestEnd, which then
 * attaches the traffic counters.
 */
package com.sybase.sup.client.mbs;

import com.sap.performance.android.lib.intervals.MeasurementInterval;
import com.sybase.mo.MessagingClientListeners;
import com.sybase.mobile.util.perf.impl.PerformanceAgentServiceImpl;

/**
 * Measures each request of the messaging client as an HttpRequest interval of the performance
 * agent, with the bytes it sent and received.
 */
public class PerformanceRequestListener implements MessagingClientListeners.RequestListener {

    @Override
    public void onRequestStart(String name) {
        PerformanceAgentServiceImpl.getInstance().startInterval(name, PerformanceAgentServiceImpl.HttpRequest);
    }

    @Override
    public void onRequestEnd(String name, long bytesSent, long bytesReceived) {
        PerformanceAgentServiceImpl agent = PerformanceAgentServiceImpl.getInstance();
        agent.stopInterval(name);
        // Counters are set only when the agent is enabled and the stopped interval is still found
        // by name; for 1200 bytes sent and 3400 received, the total counter is 4600.
        if (PerformanceAgentServiceImpl.isEnabled) {
            MeasurementInterval measurement = agent.getDelegate().getInterval(name);
            if (measurement != null) {
                measurement.setCounterValue(PerformanceAgentServiceImpl.COUNTER_TRAFFIC_SENT, bytesSent);
                measurement.setCounterValue(PerformanceAgentServiceImpl.COUNTER_TRAFFIC_RECEIVED, bytesReceived);
                measurement.setCounterValue(PerformanceAgentServiceImpl.COUNTER_TRAFFIC_TOTAL, bytesSent + bytesReceived);
            }
        }
    }
}
