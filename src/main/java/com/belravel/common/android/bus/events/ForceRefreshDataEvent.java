package com.belravel.common.android.bus.events;

/** Asks every loaded screen to load its data again (after a mode switch). */
public class ForceRefreshDataEvent {
}
