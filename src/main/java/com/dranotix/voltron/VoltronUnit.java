package com.dranotix.voltron;

/**
 * A network unit that is registered with {@link Voltron} and looked up by its class.
 */
public interface VoltronUnit {
}
