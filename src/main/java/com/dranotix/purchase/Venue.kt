/*
 * Holds a venue's required discoveryID with an optional, nullable hostID and name.
 */
package com.dranotix.purchase

data class Venue(
    val discoveryID : String,
    val hostID: String?,
    val name: String?
)
