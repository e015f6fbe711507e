package com.zenritor.android.model;

/**
 * Kinds of Experience product a fan can have used.
 */
public enum Product {
    /**
     * Declaration order fixes ordinal() and compareTo; inserting a constant shifts all later ones.
     */
    UPGRADE,
    EXPERIENTIAL,
    MERCHANDISE,
    AUCTION,
    MEMORY,
    NOT_GOING,
    SWF,
    PASS
}
