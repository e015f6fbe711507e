package com.belravel.common.android.bus.events;

import com.belravel.common.android.radio.Stream;

/** The user started listening to a radio stream. */
public class RadioListenStartedEvent {
	public final Stream stream;

	/**
	 * Stores the stream as given; nothing here rejects a null stream.
	 */
	public RadioListenStartedEvent(Stream stream) {
		this.stream = stream;
	}
}
