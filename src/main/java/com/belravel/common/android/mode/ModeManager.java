/*
 * Holds the app-wide list of modes and the current mode, all in static state. init starts from the
 * built-in default mode, then downloads the mode list XML on an IO thread and saves it under a
 * config key. On the main thread it swaps in the list and moves to the first default mode that
 * differs from the current one. If the download fails, it rebuilds the list from the saved copy.
 * Every mode change goes through setCurrentMode, which updates the shared network "mode" parameter
 * and posts refresh events on the MODE_UPDATE_BUS.
 */
package com.belravel.common.android.mode;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.belravel.common.android.bus.events.ForceRefreshDataEvent;
import com.belravel.common.android.bus.events.ModeUpdateRxEvent;
import com.belravel.common.android.bus.events.NetworkMenuReloadRequested;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModeManager {

    /**
     * Written from the IO thread when the mode list arrives and read from any thread, hence
     * volatile; this built-in value applies until then.
     */
    private static volatile String modeSwitchUrl = "yc://feature/CARDS?path=/Card/ModeSelect&majorResource=CHANGE_VENUE&title=CHANGE VENUE";

    public static String getModeSwitchUrl() {
        return modeSwitchUrl;
    }

    public static interface OnModeSwitchListener{
        void onModeSwitched(Mode newMode);
    }

    private static final String TAG = "ModeManager";

    private static final String PREFS_APP_MODE = "PREF_APP_MODE";
    private static final String KEY_MODE_ID = "PREF_KEY_MODE_ID";


    private static String appModesUrl;

    /**
     * Replaced wholesale on a successful download, but appended to when rebuilding from the saved
     * copy.
     */
    private static List<Mode> modes = new ArrayList<>();

    private static SharedPreferences preferences;

    private static final Mode defaultMode = new Mode("BCNTHR",
                    "Beacon Theatre",
                    "https://app-venue.example/V2",
                    "https://cards-venue.example/V1",
                    "https://assets.example/venues/images/titlebar/titlebar_logo_venue.png",
                    true,
                    true);

    private static Mode currentMode;

    /**
     * Held weakly so the manager does not keep the context alive; persistCurrentMode and
     * getLastStoredMode reach preferences through it.
     */
    private static WeakReference<Context> context;

    public static void init(String appModesUrl, @NonNull Context context){
        Log.w(TAG, "Initializing ModeManager");
        ModeManager.appModesUrl = appModesUrl;
        ModeManager.context = new WeakReference<Context>(context);

        // init resets to the default mode only while no mode list has loaded, so a repeated init
        // keeps the current mode.
        if (modes.size() == 0) {
            currentMode = defaultMode;
            ConnectionFactory.DEFAULT_PARAMETERS.put("mode", currentMode.getId());
        }

        Observable.fromCallable(new Callable<List<Mode>>() {
            @Override
            public List<Mode> call() throws Exception {
                Request request = new Request.Builder()
                        .url(ModeManager.appModesUrl)
                        .build();

                Response response = OkConnectionFactory.getOkHttpClient().newCall(request).execute();

                Node xmlNode = NodeFactory.nodeFromBytes(response.body().bytes());

                // Saved under the same key that onError reads back, so a later failed download can
                // fall back to this list.
                ConfigLoader.saveConfig(xmlNode, "static_app_modes");

                modeSwitchUrl = xmlNode.getAttributeWithName("ModeSwitchUrl");
                ArrayList<Mode> result = new ArrayList<>();
                for (Node modeNode: xmlNode.getChildrenWithName("Mode")) {
                    result.add(new Mode(modeNode));
                }

                return result;
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<Mode>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.w(TAG, "onError");
                Node xmlNode = ConfigLoader.retrieveConfig("static_app_modes");
                for (Node modeNode: xmlNode.getChildrenWithName("Mode")) {
                    modes.add(new Mode(modeNode));
                }
                for (Mode mode: modes) {
                    // Picks the first default mode whose id differs from the current one; if there
                    // is none, the current mode stays.
                    if (mode.isDefault() && !mode.getId().equals(currentMode.getId())) {
                        setCurrentMode(mode);
                        break;
                    }
                }

                // Posted whether or not the mode changed, so listeners learn the list is ready.
                RxBus.getNamedInstance("MODE_UPDATE_BUS").post(new ModeUpdateRxEvent());
            }

            @Override
            public void onNext(List<Mode> modeList) {
                // The list is replaced only here, on the main thread, after the download
                // succeeded.
                modes = modeList;
                Log.w(TAG, "onNext");
                for (Mode mode: modes) {
                    if (mode.isDefault() && !mode.getId().equals(currentMode.getId())) {
                        setCurrentMode(mode);
                        break;
                    }
                }

                RxBus.getNamedInstance("MODE_UPDATE_BUS").post(new ModeUpdateRxEvent());
            }
        });
    }

    public static Mode getCurrentMode() {
        return currentMode;
    }

    public static void setCurrentMode(Mode currentMode) {
        // Ignores null, a null current mode and a mode with the same id, so repeated calls with
        // one mode post nothing.
        if (currentMode != null && ModeManager.currentMode != null &&
                !currentMode.getId().equals(ModeManager.currentMode.getId())) {
            Log.w(TAG, "Changing mode. Old:" + ModeManager.currentMode + ", New:" + currentMode);
            ModeManager.currentMode = currentMode;
            // Updated before the events are posted, so any handler that reads the default
            // parameters sees the new id.
            ConnectionFactory.DEFAULT_PARAMETERS.put("mode", ModeManager.currentMode.getId());

            RxBus.getNamedInstance("MODE_UPDATE_BUS").post(new ForceRefreshDataEvent());
            RxBus.getNamedInstance("MODE_UPDATE_BUS").post(new NetworkMenuReloadRequested());
        }
    }

    public static void persistCurrentMode() {
        // Preferences are fetched lazily on first use and then reused.
        if (ModeManager.preferences == null) {
            ModeManager.preferences = context.get().getSharedPreferences(PREFS_APP_MODE, Context.MODE_PRIVATE);
        }

        preferences.edit().putString(KEY_MODE_ID, currentMode.getId()).apply();
    }

    private static Mode getLastStoredMode() {
        if (ModeManager.preferences == null) {
            ModeManager.preferences = context.get().getSharedPreferences(PREFS_APP_MODE, Context.MODE_PRIVATE);
        }

        String lastStoredModeId = preferences.getString(KEY_MODE_ID, null);

        // With no stored id, or no modes loaded yet, the default mode is used; an id with no match
        // also yields the default through getModeWithId.
        if (lastStoredModeId != null && !modes.isEmpty()) {
            return getModeWithId(lastStoredModeId);
        } else {
            return defaultMode;
        }
    }

    public static Mode getModeWithId(String modeId){
        Mode mode = defaultMode;

        // An empty or null id, or one with no matching mode, gives the default mode, so the result
        // is never null.
        if (!TextUtils.isEmpty(modeId)) {
            for (Mode tempMode: modes) {
                if (tempMode.getId().equals(modeId)) {
                    mode = tempMode;
                    break;
                }
            }
        }

        return mode;
    }

    public static List<Mode> getModes() {
        return modes;
    }
}
