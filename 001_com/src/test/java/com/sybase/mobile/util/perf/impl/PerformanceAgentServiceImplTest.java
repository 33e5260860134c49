/*
 * Runs the performance agent under Robolectric, wired the way a host app wires it. Setup binds
 * PhoneStateService through the shadow application, gives the agent a context and an application
 * name, and then drains the main looper. One test checks the binding and battery receiver this
 * leaves. Another times an interaction with one interval per interval type except EndToEnd, then
 * reads the summary back from logcat, the console log file and the CSV. The last feeds telephony,
 * battery and device state through shadows and looks for it in the agent's measured-data string.
 */
package com.sybase.mobile.util.perf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;

import com.sap.performance.android.lib.MyBatteryStateReceiver;
import com.sap.performance.android.lib.PhoneStateService;
import com.sap.performance.android.lib.intervals.IntervalsType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.SignalStrengthBuilder;

/**
 * The agent as an app starts it. Needs the dumpsys and logcat stand-ins at /system/bin and the
 * folder /mnt/sdcard (README setup); Robolectric's package makes the application name "default".
 */
@RunWith(RobolectricTestRunner.class)
public class PerformanceAgentServiceImplTest {
    /**
     * Both files are deleted before the interaction test, so what it reads was written by that
     * run.
     */
    private static final File CSV = new File("/mnt/sdcard/performanceRecords.default.csv");
    private static final File CONSOLE_LOG = new File("/mnt/sdcard/performanceAgent_default.log");

    private Application app;
    private PhoneStateService phoneState;
    private PerformanceAgentServiceImpl agent;

    @Before
    public void startAgent() {
        app = RuntimeEnvironment.getApplication();
        // The host binds the service: Robolectric hands the connection the service's own binder.
        Intent bind = new Intent(app, PhoneStateService.class);
        // create() runs the service's onCreate. Its onBind result is registered as the binder the
        // shadow hands to any bindService call for that component.
        phoneState = Robolectric.buildService(PhoneStateService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PhoneStateService.class), phoneState.onBind(bind));
        agent = PerformanceAgentServiceImpl.getInstance();
        agent.setApplicationContext(app);
        agent.setApplicationName("com.example.shop");
        // Runs the work queued on the main looper, such as service-connection callbacks, before
        // any test inspects the state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startBindsPhoneStateServiceAndRegistersBatteryReceiver() {
        // Setting up the agent must leave exactly one bound service connection.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        boolean batteryReceiver = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // The flag becomes true only if some registered receiver is a MyBatteryStateReceiver
            // whose filter has ACTION_BATTERY_CHANGED. Other receivers do not affect it.
            batteryReceiver |= w.broadcastReceiver instanceof MyBatteryStateReceiver
                    && w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED);
        }
        assertTrue(batteryReceiver);
    }

    @Test
    public void interactionMeasuresIntervalsAndWritesSummaryAndCsv() throws Exception {
        CSV.delete();
        CONSOLE_LOG.delete();
        // This ANDROID_ID reappears after the '#' of the deviceId column checked below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ShadowTrafficStats.setTotalTxPackets(10);
        ShadowTrafficStats.setTotalRxPackets(20);
        agent.startInteraction("Checkout");
        // ms gains 10 for each timed interval type and ends as the expected totalTime. Under
        // Robolectric, SystemClock.sleep advances the simulated clock instead of waiting, so each
        // interval lasts exactly 10 ms.
        long ms = 0;
        for (IntervalsType type : IntervalsType.values()) {
            // EndToEnd gets no interval of its own. Every other type gets one, named after the
            // type with "-1" appended.
            if (type == IntervalsType.EndToEnd) continue;
            ms += 10;
            agent.startInterval(type + "-1", type.toString());
            if (type == IntervalsType.HttpRequest) {
                // The packet counters move from 10 sent and 20 received to 13 and 27 inside the
                // HttpRequest interval. That gives sentPackets 3, receivedPackets 7 and
                // totalPackets 10.
                ShadowTrafficStats.setTotalTxPackets(13);
                ShadowTrafficStats.setTotalRxPackets(27);
            }
            SystemClock.sleep(10);
            agent.stopInterval(type + "-1");
        }
        // as the synchronisation does once its HttpRequest interval has stopped
        agent.getDelegate().getInterval("HttpRequest-1")
                .setCounterValue(PerformanceAgentServiceImpl.COUNTER_TRAFFIC_SENT, 1200);
        agent.getDelegate().getInterval("HttpRequest-1")
                .setCounterValue(PerformanceAgentServiceImpl.COUNTER_TRAFFIC_RECEIVED, 3400);
        agent.stopInteraction();
        // Writing the results runs on a thread named PerformanceDataLogger. Joining every thread
        // with that name ensures the log and CSV are complete before they are read.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("PerformanceDataLogger")) t.join();
        }

        String summary = ShadowLog.getLogsForTag("PerformanceAgent").get(0).msg;
        // The first PerformanceAgent log entry is the summary. totalBytes is the sum of the two
        // counters set above, 1200 + 3400 = 4600.
        for (String kpi : new String[] {"Checkout; totalTime [ms]: " + ms, "networkTime [ms]: 10;",
                "unzipTime [ms]: 10;", "parsingTime [ms]: 10;", "persistenceReadTime [ms]: 10;",
                "persistenceWriteTime [ms]: 10;", "persistenceReads: 1;", "persistenceWrites: 1;",
                "requestType: S;", "roundtrips: 1;", "totalBytes [B]: 4600;", "sentBytes [B]: 1200;",
                "receivedBytes [B]: 3400;", "totalPackets: 10;", "sentPackets: 3;", "receivedPackets: 7;"}) {
            assertTrue(kpi, summary.contains(kpi));
        }
        // The memory peak depends on the JVM, so the test checks only that it is a positive
        // number.
        Matcher memMax = Pattern.compile("memMax \\[kB\\]: (\\d+);").matcher(summary);
        assertTrue(memMax.find() && Long.parseLong(memMax.group(1)) > 0);
        // The summary must also appear, unchanged, as a whole line of the console log file.
        assertTrue(Files.readAllLines(CONSOLE_LOG.toPath()).contains(summary));

        List<String> csv = Files.readAllLines(CSV.toPath());
        // the header, then this interaction's row (an interaction of another test class may follow)
        assertTrue(csv.size() >= 2);
        assertTrue(csv.get(0).startsWith("stepNumber,timestamp,interactionName,totalTime [ms],"));
        // a field a column: commas inside quotes are not separators
        String[] header = csv.get(0).split(","), row = csv.get(1).split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);
        // each column has its own name
        assertEquals(header.length, new HashSet<>(Arrays.asList(header)).size());
        assertEquals(header.length, row.length);
        // The field is quoted because it holds a comma: the model, then the product and the
        // ANDROID_ID in parentheses.
        assertEquals("\"" + Build.MODEL + " (" + Build.PRODUCT + ", #9774d56d682e549c)\"",
                row[Arrays.asList(header).indexOf("deviceId")]);
        // Columns 2 and 3 are interactionName and totalTime, after stepNumber and timestamp.
        assertEquals("Checkout", row[2]);
        assertEquals(String.valueOf(ms), row[3]);
    }

    @Test
    public void phoneStateBatteryAndDeviceShowInTheData() {
        // The GSM signal strength is set on the TelephonyManager of the service's own context, and
        // it should report -93 dBm. Network type and operator name are set on the application's
        // TelephonyManager.
        shadowOf(phoneState.getSystemService(TelephonyManager.class)).setSignalStrength(
                SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                        new CellSignalStrengthGsm(-93, 0, Integer.MAX_VALUE))).build());
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        shadowOf(telephony).setNetworkOperatorName("Example Telecom");
        // Level 45 on a scale of 50 gives 45 * 100 / 50 = 90, the percentage expected below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Delivers the broadcast and the phone-state callbacks before the data string is built.
        shadowOf(Looper.getMainLooper()).idle();

        String data = agent.getDelegate().getMeasuredDataAsString();
        // deviceId is checked only up to the model and the opening parenthesis, since this test
        // fixes no ANDROID_ID.
        for (String info : new String[] {"networkType: umts;", "signalStrength [dBm]: -93;",
                "provider: Example Telecom;", "batteryLevel [%]: 90;",
                "deviceType: Android(" + Build.VERSION.RELEASE + ");", "deviceId: " + Build.MODEL + " ("}) {
            assertTrue(info + " in " + data, data.contains(info));
        }
    }
}
