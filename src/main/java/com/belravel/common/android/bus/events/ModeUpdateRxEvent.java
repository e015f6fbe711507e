package com.belravel.common.android.bus.events;

/** The current mode (venue) changed. */
public class ModeUpdateRxEvent {
}
