package com.belravel.common.android.bus.events;

/** Asks the menu to load its config from the network again. */
public class NetworkMenuReloadRequested {
}
