/*
 * Singleton that advertises this device as a Bluetooth LE beacon through the AltBeacon library,
 * with the identifier built from the stored user id. Construction registers two beacon layouts and
 * creates a transmitter only if the prerequisite checks pass. startBeacon runs that setup again if
 * it was skipped, then advertises and reports the outcome to a BeaconListener. stopBeacon and
 * isDeviceTransmitting work on the same transmitter.
 */
package com.valtetro.android;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.valtetro.android.data.User;

import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

public class ClientBeaconManager {
    /**
     * Created on the first getBeaconManager call; later calls return it and ignore the context
     * they are given.
     */
    private static ClientBeaconManager mBeaconManager;
    private Context mContext;
    /**
     * Stays null if the prerequisites failed at construction; startBeacon creates it later once
     * they pass.
     */
    private BeaconTransmitter mBeaconTransmitter;
    private BeaconParser mIBeaconParser;
    private BeaconParser mAltBeaconParser;

    private ClientBeaconManager() {

    }

    private ClientBeaconManager(Context context) {
        mContext = context;
        initBeacons();
    }

    public static ClientBeaconManager getBeaconManager(Context context) {
        if (mBeaconManager == null)
            mBeaconManager = new ClientBeaconManager(context);
        return mBeaconManager;
    }

    /**
     * Both parsers are added to the application-wide BeaconManager, while the transmitter is built
     * on the first layout only.
     */
    private void initBeacons() {
        if (checkPrerequisitesForBeacons()) {
            mIBeaconParser = new BeaconParser()
                    .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
            mAltBeaconParser = new BeaconParser().setBeaconLayout("m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25");
            BeaconManager.getInstanceForApplication(mContext).getBeaconParsers().add(mIBeaconParser);
            BeaconManager.getInstanceForApplication(mContext).getBeaconParsers().add(mAltBeaconParser);

            mBeaconTransmitter = new BeaconTransmitter(mContext, mIBeaconParser);
            mBeaconTransmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
            mBeaconTransmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
        }
    }

    public interface BeaconListener {
        public void onBeaconStartedAdveritising();

        public void onFailedToAdverise(int errorCode);
    }

    public boolean isDeviceTransmitting() {
        if (mBeaconTransmitter != null && mBeaconTransmitter.isStarted())
            return true;
        return false;
    }

    /**
     * Unlike checkPrerequisitesForBeacons, this does not check whether Bluetooth is on or
     * advertising is supported, so it can return true while startBeacon still fails.
     */
    public boolean isBeaconSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return true;
        }
        return false;
    }

    /**
     * For enabling LE it is 5.0 and higher.
     */
    private boolean checkPrerequisitesForBeacons() {
        // The chain short-circuits, so below Lollipop none of the LE-specific calls run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BeaconTransmitter.checkTransmissionSupported(mContext) == 0
                && ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled() == true) {
            // Getting the advertiser is tried inside the try so that any exception yields false
            // instead of propagating.
            try {
                ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeAdvertiser();
                return true;
            } catch (Exception e) {
                if (Preferences.DEBUG)
                    Log.d("MenuBase", "****Bluetooth LE advertising unavailable");
                return false;
            }
        }
        return false;
    }

    /* Only begins if the device supports it */
    public void startBeacon(final BeaconListener beaconListener) {
        // Prerequisites are checked on every start because Bluetooth may have been switched on or
        // off since construction; -1 marks this local failure, apart from the platform codes
        // passed through onStartFailure.
        if (checkPrerequisitesForBeacons()) {
            if (mBeaconTransmitter == null)
                initBeacons();
            advertiseBeacon(beaconListener);
        } else {
            beaconListener.onFailedToAdverise(-1);
        }
        return;
    }

    public void stopBeacon() {
        // When the prerequisites now fail, for example because Bluetooth was switched off, no stop
        // call is made.
        if (checkPrerequisitesForBeacons())
            stopAdvertiseBeacon();
    }

    private void stopAdvertiseBeacon() {
        if (mBeaconTransmitter != null && mBeaconTransmitter.isStarted()) {
            mBeaconTransmitter.stopAdvertising();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void advertiseBeacon(final BeaconListener beaconListener) {
        String minor;
        String major;

        User user = new User(mContext);

        // Integer.parseInt throws if the stored id is not a decimal integer. Example: id 123456
        // gives minor 3456, hex d80, padded to 0x0d80, and major 12, hex c, padded to 0x000c.
        int rawMajor = Integer.parseInt(user.getId());
        String encodedMinor = Integer.toHexString(rawMajor % 10000);
        String encodedMajor = Integer.toHexString(rawMajor / 10000);
        if (encodedMinor.length() < 4) {
            String leadingZeroes = "";
            for (int i = 0; i < 4 - encodedMinor.length(); i++) {
                leadingZeroes += "0";
            }
            encodedMinor = "0x" + leadingZeroes + encodedMinor;
            minor = encodedMinor;
        } else {
            minor = "0x" + encodedMinor;
        }
        if (encodedMajor.length() < 4) {
            String leadingZeroes = "";
            for (int i = 0; i < 4 - encodedMajor.length(); i++) {
                leadingZeroes += "0";
            }
            encodedMajor = "0x" + leadingZeroes + encodedMajor;
            major = encodedMajor;
        } else {
            major = "0x" + encodedMajor;
        }

        Beacon beacon = new Beacon.Builder()
                .setId1("05250916-5C3C-46B8-BC6E-7AB10BAB74B3")           // UUID
                .setId2(major)
                .setId3(minor)
                .setManufacturer(76)  // 0x004C is Apple
                .setTxPower(-59)
                .setDataFields(Arrays.asList(new Long[]{0l})) // Remove this for beacon layouts without d: fields
                .build();

        // Uses the transmitter from initBeacons; startBeacon makes sure it exists before calling
        // this.
        mBeaconTransmitter.startAdvertising(beacon, new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);

                // Success is reported only if the transmitter also reports that it started;
                // otherwise the listener gets -1.
                if (mBeaconTransmitter != null && mBeaconTransmitter.isStarted()) {
                    beaconListener.onBeaconStartedAdveritising();
                } else
                    beaconListener.onFailedToAdverise(-1);
            }

            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);

                beaconListener.onFailedToAdverise(errorCode);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean isBlueToothEnabled() {
        // When Bluetooth is off, this also shows a toast as well as returning false.
        if (!((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled()) {
            Toast.makeText(mContext, "Bluetooth not enabled", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
