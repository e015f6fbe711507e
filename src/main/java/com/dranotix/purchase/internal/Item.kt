/*
 * Describes one ticket line item as Gson deserializes it, with each JSON key fixed by
 * SerializedName.
 */
package com.dranotix.purchase.internal

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key absent from the JSON leaves that property null rather than
 * failing.
 */
data class Item(
    @SerializedName("basePrice")
    val basePrice: Double?,
    @SerializedName("convenienceFee")
    val convenienceFee: Double?,
    @SerializedName("facilityFee")
    val facilityFee: Double?,
    @SerializedName("quantity")
    val quantity: Int?,
    @SerializedName("tax")
    val tax: Double?,
    @SerializedName("ticketTypeID")
    val ticketTypeID: String?,
    @SerializedName("ticketTypeName")
    val ticketTypeName: String?
)
