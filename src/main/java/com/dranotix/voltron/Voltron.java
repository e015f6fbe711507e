/*
 * initialize sets the application context, the base URL and the units in static fields shared by
 * the whole process, and getUnit then looks units up by class. isInitialized reports whether
 * initialize has run.
 */
package com.dranotix.voltron;

import android.content.Context;

import com.dranotix.voltron.exception.InitializationException;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the application context, the base URL of the services and the registered units.
 */
public final class Voltron {
    /** Base URL of the discovery and analytics services; a setting, pointed at this machine. */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8090/";

    private static Context appContext;
    /**
     * Used until initialize replaces it.
     */
    private static String baseUrl = DEFAULT_BASE_URL;
    private static final Map<Class<?>, VoltronUnit> units = new HashMap<>();

    private Voltron() {
    }

    public static synchronized void initialize(Context context, String servicesUrl, VoltronUnit... unitList) {
        appContext = context.getApplicationContext();
        // A missing trailing slash is added, which Retrofit needs in order to resolve relative
        // paths such as "collect".
        baseUrl = servicesUrl.endsWith("/") ? servicesUrl : servicesUrl + "/";
        // Re-initialising drops every earlier unit.
        units.clear();
        for (VoltronUnit unit : unitList) {
            // Units are keyed by their concrete class, so getUnit must be given that exact class.
            // When two units share a class, the later one wins.
            units.put(unit.getClass(), unit);
        }
    }

    public static synchronized boolean isInitialized() {
        return appContext != null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static synchronized <T extends VoltronUnit> T getUnit(Class<T> unitClass) throws InitializationException {
        VoltronUnit unit = units.get(unitClass);
        if (unit == null) {
            throw new InitializationException(unitClass.getSimpleName() + " is not registered with Voltron");
        }
        // The cast cannot fail, because the key is the unit's own class.
        return unitClass.cast(unit);
    }
}
