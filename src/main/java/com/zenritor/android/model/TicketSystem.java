package com.zenritor.android.model;

/**
 * The ticketing system that issued a fan's tickets; EMPTY when unknown.
 */
public enum TicketSystem {
    /**
     * name() is sent as the ticketSystem query value, so renaming a constant changes what the back
     * end receives.
     */
    EMPTY,
    HOST,
    ARCHTICS
}
