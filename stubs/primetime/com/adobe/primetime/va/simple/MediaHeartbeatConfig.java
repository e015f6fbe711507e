// Stand-in for the Adobe Primetime media heartbeat library (not served by a registry).
package com.adobe.primetime.va.simple;

/** Where and as what the heartbeats report. */
public class MediaHeartbeatConfig {
	public String trackingServer;
	public String channel;
	public String ovp;
	public String appVersion;
	public String playerName;
	public Boolean ssl;
}
