/*
 * Collects Wi-Fi telemetry for the agent along two paths, both ending in postLogEntry calls that
 * carry tag sets. A broadcast receiver, registered in startTracking and removed in stopTracking,
 * turns system Wi-Fi intents into entries for connection, driver, signal, scan, supplicant and
 * user-state changes. run instead reads the current connection info and posts it as an association
 * entry. A full-mode Wi-Fi lock is held for the same span as the receiver, and the receiver's
 * network-state handler uses the lastState field to post connection entries only when the coarse
 * state changes.
 */
package com.belravel.sobek.agent.android.trackers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.belravel.sobek.agent.android.SobekAgentTrackerCallbacks;
import com.belravel.sobek.agent.android.SobekTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;
import org.apache.commons.collections.bag.TreeBag;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.json.JSONStringer;

public class WifiTracker extends AbstractScheduledTracker
{
    /**
     * Tag under which the constructor creates the Wi-Fi lock.
     */
    private final static String LOCK_NAME = "BELRAVEL_SOBEK_AGENT_WIFI_TRACKER";

    /**
     * Maps the coarse connection state to the lowercase label used in connection entries; an enum
     * constant not listed here yields an empty string rather than null.
     */
    private static String getWifiConnectionStateString(NetworkInfo.State state)
    {
        switch (state)
        {
            case CONNECTED:
                return "connected";
            case CONNECTING:
                return "connecting";
            case DISCONNECTED:
                return "disconnected";
            case DISCONNECTING:
                return "disconnecting";
            case SUSPENDED:
                return "suspended";
            case UNKNOWN:
                return "unknown";
            default:
                return "";
        }
    }

    /**
     * Maps the integer from EXTRA_WIFI_STATE to a label for the user state entry; any integer
     * outside the five WIFI_STATE constants yields an empty string.
     */
    private static String getWifiUserStateString(int wifiState)
    {
        switch (wifiState)
        {
            case WifiManager.WIFI_STATE_DISABLED:
                return "disabled";
            case WifiManager.WIFI_STATE_DISABLING:
                return "disabling";
            case WifiManager.WIFI_STATE_ENABLED:
                return "enabled";
            case WifiManager.WIFI_STATE_ENABLING:
                return "enabling";
            case WifiManager.WIFI_STATE_UNKNOWN:
                return "unknown";
            default:
                return "";
        }
    }

    private static String formatIPAddress(int ipAddress)
    {
        final int byte0 = (ipAddress >>> 0) & 0xFF;
        final int byte1 = (ipAddress >>> 8) & 0xFF;
        final int byte2 = (ipAddress >>> 16) & 0xFF;
        final int byte3 = (ipAddress >>> 24) & 0xFF;

        return
                byte0 + "." +
                        byte1 + "." +
                        byte2 + "." +
                        byte3;
    }

    /**
     * Dispatches each delivered intent by its action to one handler; only the six actions added in
     * registerReceiver are delivered, and any other action is ignored.
     */
    private class Receiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // An exception thrown by any handler is logged here instead of propagating out of
            // onReceive.
            try
            {
                final String action = intent.getAction();
                final Bundle extras = intent.getExtras();

                if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
                    handleNetworkStateChanged(extras);
                else if (action.equals(WifiManager.RSSI_CHANGED_ACTION))
                    handleRssiChanged(extras);
                else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
                    handleScanResultsAvailable(extras);
                else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION))
                    handleSupplicantConnectionChanged(extras);
                else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
                    handleSupplicantStateChanged(extras);
                else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
                    handleWifiStateChanged(extras);

            }
            catch (Exception exception)
            {
                Log.e("WifiTracker", "caught exception during data collection", exception);
            }
        }

        /**
         * Posts a connection entry only when the coarse state differs from lastState, so repeated
         * broadcasts for one state give one entry; the first broadcast always posts because
         * lastState starts null. A driver entry with the detailed state and extras is posted on
         * every broadcast, and a detailed state of CONNECTED also posts the association info
         * carried in the same intent.
         */
        private void handleNetworkStateChanged(Bundle extras)
        {
            final NetworkInfo networkinfo = extras.getParcelable(WifiManager.EXTRA_NETWORK_INFO);

            // Without the network info extra nothing is posted and lastState keeps its value.
            if (networkinfo == null)
                return;

            if (lastState == null || !lastState.equals(networkinfo.getState()))
            {
                final String connectionState = getWifiConnectionStateString(networkinfo.getState());

                postLogEntry("connection", SobekTags.newBuilder().
                        addTag("connection state", connectionState).
                        build());

                lastState = networkinfo.getState();
            }

            final String driverState = networkinfo.getDetailedState().name();
            final String extraInfo = networkinfo.getExtraInfo();
            final String failureReason = networkinfo.getReason();
            final String subtypeName = networkinfo.getSubtypeName();

            postLogEntry("android driver", SobekTags.newBuilder().
                    addTag("driver state", driverState).
                    addTag("extra information", extraInfo).
                    addTag("failure reason", failureReason).
                    addTag("network subtype", subtypeName).
                    build());

            if (networkinfo.getDetailedState().equals(NetworkInfo.DetailedState.CONNECTED))
                handleNetworkConnected(extras);
        }

        /**
         * If the intent lacks the Wi-Fi info extra, getParcelable gives null and postWifiInfo
         * posts an association entry with empty and null tags.
         */
        private void handleNetworkConnected(Bundle extras)
        {
            final WifiInfo info = extras.getParcelable(WifiManager.EXTRA_WIFI_INFO);
            postWifiInfo(info);
        }

        private void handleRssiChanged(Bundle extras)
        {
            // Bundle.getInt yields 0 when the extra is missing, and that 0 is posted as the dBm
            // value.
            final int signalStrength = extras.getInt(WifiManager.EXTRA_NEW_RSSI);

            postLogEntry("signal", SobekTags.newBuilder().addTag("signal strength dbm", Integer.valueOf(signalStrength)).build());
        }

        /**
         * Posts two entries from the scan list read back from the WifiManager: a raw JSON array
         * with one object per result, and a neighborhood summary. A failure while packing the JSON
         * is caught and logged on its own, so the summary is still posted.
         */
        private void handleScanResultsAvailable(Bundle extras)
        {
            final StringBuilder stringbuilder = new StringBuilder();

            final List<ScanResult> results = wifiManager.getScanResults();

            // generate a json string in order to transmit the raw data
            try
            {
                JSONStringer json = new JSONStringer().array();

                for (ScanResult result : results)
                {
                    json = json.object().
                            key("BSSID").value(result.BSSID).
                            key("Capabilities").value(result.capabilities).
                            key("Frequency").value(result.frequency).
                            key("RSSI").value(result.level).
                            key("SSID").value(result.SSID);

                    // ScanResult.timestamp exists only from API 17, so older devices produce
                    // objects without a Timestamp key.
                    if (Build.VERSION.SDK_INT >= 17)
                        json = json.key("Timestamp").value(result.timestamp);

                    json = json.endObject();
                }

                json = json.endArray();

                postLogEntry("scan", SobekTags.newBuilder().addTag("results", json.toString()).build());
            }
            catch (Exception exception)
            {
                Log.e("WifiTracker", "caught exception while packing scan results, ignoring", exception);
            }

            // A single pass fills four aggregates: every BSSID in a list, SSIDs in a bag that
            // counts repeats, frequencies in a sorted bag, and the signal levels for statistics.
            final List<String> bssids = new ArrayList<String>(results.size());
            final Bag ssids = new HashBag();
            final Bag frequencies = new TreeBag();
            final DescriptiveStatistics rssi = new DescriptiveStatistics();

            for (ScanResult result : results)
            {
                bssids.add(result.BSSID);
                ssids.add(result.SSID);
                frequencies.add(Integer.valueOf(result.frequency));
                rssi.addValue(result.level);
            }

            // Sorting makes the space-separated list independent of scan order, so equal
            // neighborhoods give equal strings.
            Collections.sort(bssids);

            for (String bssid : bssids)
            {
                stringbuilder.append(bssid);
                stringbuilder.append(" ");
            }

            // drop the trailing separator, if anything was appended
            if (stringbuilder.length() > 0)
                stringbuilder.deleteCharAt(stringbuilder.length()-1);

            final String bssidList = stringbuilder.toString();
            // The builder is cleared after each list so that it can be reused for the next one.
            stringbuilder.delete(0, stringbuilder.length());

            // Each distinct SSID appears once as count@ssid, sorted by name; for example, two
            // results named "home" and one named "cafe" give "1@cafe 2@home".
            final List<String> uniqueSsids = new ArrayList<String>(ssids.uniqueSet());
            Collections.sort(uniqueSsids);

            for (String ssid: uniqueSsids)
            {
                stringbuilder.append(ssids.getCount(ssid));
                stringbuilder.append("@");
                stringbuilder.append(ssid);
                stringbuilder.append(" ");
            }

            if (stringbuilder.length() > 0)
                stringbuilder.deleteCharAt(stringbuilder.length()-1);

            final String ssidList = stringbuilder.toString();
            stringbuilder.delete(0, stringbuilder.length());

            // Frequencies are listed the same way, as count@MHz in ascending numeric order, e.g.
            // "2@2412 1@5180".
            final List<Integer> uniqueFrequencies = new ArrayList<Integer>(frequencies.uniqueSet());
            Collections.sort(uniqueFrequencies);

            for (Integer frequency : uniqueFrequencies)
            {
                stringbuilder.append(frequencies.getCount(frequency));
                stringbuilder.append("@");
                stringbuilder.append(frequency);
                stringbuilder.append(" ");
            }

            if (stringbuilder.length() > 0)
                stringbuilder.deleteCharAt(stringbuilder.length()-1);

            final String frequencyList = stringbuilder.toString();
            stringbuilder.delete(0, stringbuilder.length());

            // bssid count counts every result, while ssid count and frequency count are numbers of
            // distinct values. With an empty scan the lists are empty strings and the statistics
            // are NaN; with a single result the variance and deviation are 0.
            postLogEntry("neighborhood", SobekTags.newBuilder().
                    addTag("bssid count", Integer.valueOf(bssids.size())).
                    addTag("bssid list", bssidList).
                    addTag("ssid count", Integer.valueOf(uniqueSsids.size())).
                    addTag("ssid list", ssidList).
                    addTag("frequency count", Integer.valueOf(uniqueFrequencies.size())).
                    addTag("frequency list", frequencyList).
                    addTag("dbm maximum", Double.valueOf(rssi.getMax())).
                    addTag("dbm minimum", Double.valueOf(rssi.getMin())).
                    addTag("dbm average", Double.valueOf(rssi.getMean())).
                    addTag("dbm variance", Double.valueOf(rssi.getVariance())).
                    addTag("dbm deviation", Double.valueOf(rssi.getStandardDeviation())).
                    build());
        }

        private void handleSupplicantConnectionChanged(Bundle extras)
        {
            final boolean supplicantConnected = extras.getBoolean(WifiManager.EXTRA_SUPPLICANT_CONNECTED);

            postLogEntry("android supplicant", SobekTags.newBuilder().
                    addTag("supplicant connected", Boolean.valueOf(supplicantConnected)).
                    build());
        }

        private void handleSupplicantStateChanged(Bundle extras)
        {
            // Without the new state extra no entry is posted.
            final SupplicantState state = extras.getParcelable(WifiManager.EXTRA_NEW_STATE);

            if (state == null)
                return;

            postLogEntry("android supplicant", SobekTags.newBuilder().addTag("supplicant state", state.name()).build());
        }

        private void handleWifiStateChanged(Bundle extras)
        {
            final int wifiState = extras.getInt(WifiManager.EXTRA_WIFI_STATE);

            postLogEntry("user state", SobekTags.newBuilder().addTag("user state", getWifiUserStateString(wifiState)).build());
        }
    }

    /**
     * Held from startTracking to stopTracking so the Wi-Fi radio stays active while tracking.
     */
    private final WifiManager.WifiLock wifiLock;
    private final WifiManager wifiManager;
    private final Receiver receiver;
    /**
     * Last coarse connection state posted by the receiver; it is null until the first
     * network-state broadcast that carries network info.
     */
    private NetworkInfo.State lastState;

    /**
     * Obtains the WifiManager and creates the lock up front; the lock is not held and the receiver
     * is not registered until startTracking.
     */
    public WifiTracker(SobekAgentTrackerCallbacks cbs)
    {
        super(cbs, "wifi");
        wifiManager = (WifiManager)cbs.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, LOCK_NAME);
        receiver = new Receiver();
        lastState = null;
    }

    public WifiManager getWifiManager()
    {
        return wifiManager;
    }

    /**
     * Reads the current connection info from the WifiManager and posts it through the same path
     * the CONNECTED broadcast uses.
     */
    @Override
    public void run() 
    {
        final WifiInfo info = wifiManager.getConnectionInfo();

        postWifiInfo(info);
    }

    /**
     * Starts from empty strings and nulls, so a null WifiInfo still yields an association entry
     * with every tag present. Frequency stays null below API 21, where WifiInfo has no
     * getFrequency, and supplicant state stays empty when the info reports none.
     */
    private void postWifiInfo(WifiInfo info)
    {
        String bssid = "";
        Boolean hiddenNetwork = null;
        String ipAddress = "";
        Integer linkSpeed = null;
        String macAddress = "";
        Integer signalStrength = null;
        String ssid = "";
        String supplicantState = "";
        Integer networkId = null;
        Integer frequency = null;

        if (info != null)
        {
            bssid = info.getBSSID();
            hiddenNetwork = info.getHiddenSSID();
            ipAddress = formatIPAddress(info.getIpAddress());
            linkSpeed = Integer.valueOf(info.getLinkSpeed());
            macAddress = info.getMacAddress();
            signalStrength = Integer.valueOf(info.getRssi());
            ssid = info.getSSID();
            if (info.getSupplicantState() != null)
                supplicantState = info.getSupplicantState().name();
            if (Build.VERSION.SDK_INT >= 21)
                frequency = Integer.valueOf(info.getFrequency());
            networkId = Integer.valueOf(info.getNetworkId());
        }

        postLogEntry("association", SobekTags.newBuilder().
                addTag("bssid", bssid).
                addTag("hidden network", hiddenNetwork).
                addTag("ip address", ipAddress).
                addTag("link speed", linkSpeed).
                addTag("mac address", macAddress).
                addTag("signal strength dbm", signalStrength).
                addTag("ssid", ssid).
                addTag("supplicant state", supplicantState).
                addTag("frequency", frequency).
                addTag("network id", networkId).
                build());
    }

    /**
     * The filter lists exactly the actions Receiver.onReceive dispatches on; a new handler needs a
     * matching addAction here.
     */
    private void registerReceiver()
    {
        final IntentFilter filter = new IntentFilter();

        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        cbs.getApplicationContext().registerReceiver(receiver, filter);
    }

    private void unregisterReceiver()
    {
        cbs.getApplicationContext().unregisterReceiver(receiver);
    }

    /**
     * The lock and receiver are set up before the superclass receives the period and unit;
     * stopTracking undoes the three steps in reverse order.
     */
    @Override
    public void startTracking(long period, TimeUnit unit)
    {
        wifiLock.acquire();

        registerReceiver();

        super.startTracking(period, unit);
    }

    /**
     * Expects a preceding startTracking, since it unregisters the receiver and releases the lock
     * that call set up; a WifiLock is reference counted by default, so each acquire needs one
     * release.
     */
    @Override
    public void stopTracking()
    {
        super.stopTracking();

        unregisterReceiver();

        wifiLock.release();
    }
}
