package com.belravel.common.integration.proximityintegrations;

/**
 * A proximity integration registered with the ProximityIntegrationManager; it receives the
 * lifecycle events of the consumer interfaces that it also implements.
 */
public interface Integration {
}
