package com.belravel.common.android.bus.events;

/** The menu config was loaded from the network again. */
public class NetworkMenuReloadComplete {
}
