// Stand-in for the Adobe Primetime media heartbeat library (not served by a registry).
package com.adobe.primetime.va.simple;

import java.util.Map;

/**
 * Tracks a media session (start, play, pause, events, end). Nothing is sent: the stand-in only
 * keeps the current session's media and state.
 */
public class MediaHeartbeat {

	public enum Event { AdStart, AdComplete, BufferStart, BufferComplete, SeekStart, SeekComplete }

	public interface MediaHeartbeatDelegate {
		MediaObject getQoSObject();

		Double getCurrentPlaybackTime();
	}

	private final MediaHeartbeatDelegate delegate;
	private final MediaHeartbeatConfig config;
	private MediaObject media;
	private boolean playing;

	public MediaHeartbeat(MediaHeartbeatDelegate delegate, MediaHeartbeatConfig config) {
		this.delegate = delegate;
		this.config = config;
	}

	public static MediaObject createMediaObject(String name, String id, Double length, String streamType) {
		MediaObject m = new MediaObject();
		m.setValue("name", name);
		m.setValue("id", id);
		m.setValue("length", length);
		m.setValue("streamType", streamType);
		return m;
	}

	public static MediaObject createAdObject(String name, String id, Long position, Double length) {
		MediaObject m = createMediaObject(name, id, length, "ad");
		m.setValue("position", position);
		return m;
	}

	public void trackSessionStart(MediaObject media, Map<String, String> contextData) {
		this.media = media;
		playing = false;
	}

	public void trackSessionEnd() {
		media = null;
		playing = false;
	}

	public void trackPlay() {
		playing = true;
	}

	public void trackPause() {
		playing = false;
	}

	public void trackComplete() {
		playing = false;
	}

	/**
	 * Does nothing, ads and buffering included; the real tracker reports every event.
	 */
	public void trackEvent(Event event, MediaObject info, Map<String, String> contextData) {
	}
}
