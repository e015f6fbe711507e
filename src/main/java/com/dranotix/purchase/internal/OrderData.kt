/*
 * Holds one order record read from JSON by Gson, with each property bound to its JSON key through
 * @SerializedName rather than the Kotlin name. Every property is nullable, so a key absent from
 * the JSON leaves that property null, and readers must null-check each value before use.
 */
package com.dranotix.purchase.internal

import com.google.gson.annotations.SerializedName

/**
 * The JSON key basePriceTotal fills baseTotal, so renaming that property leaves parsing unchanged
 * but renaming the key in the annotation breaks it. As a data class, two orders with equal field
 * values, including equal items lists, compare equal.
 */
data class OrderData(
    @SerializedName("orderID")
    val orderID: String?,

    @SerializedName("isResale")
    val isResale: Boolean?,

    @SerializedName("ticketQuantity")
    val ticketQuantity: Int?,

    @SerializedName("basePriceTotal")
    val baseTotal: Double?,

    @SerializedName("grandTotal")
    val grandTotal: Double?,

    @SerializedName("currencyCode")
    val currencyCode: String?,

    @SerializedName("artistID")
    val artistID: String?,

    @SerializedName("artistName")
    val artistName: String?,

    @SerializedName("billingCountry")
    val billingCountry: String?,

    @SerializedName("billingPostalCode")
    val billingPostalCode: String?,

    @SerializedName("billingStateProvince")
    val billingStateProvince: String?,

    @SerializedName("eventID")
    val eventID: String?,

    @SerializedName("eventName")
    val eventName: String?,

    @SerializedName("majorCategoryID")
    val majorCategoryID: String?,

    @SerializedName("majorCategoryName")
    val majorCategoryName: String?,

    @SerializedName("minorCategoryID")
    val minorCategoryID: String?,

    @SerializedName("minorCategoryName")
    val minorCategoryName: String?,

    @SerializedName("orderDateTime")
    val orderDateTime: String?,

    @SerializedName("orderProcessingFee")
    val orderProcessingFee: Double?,

    @SerializedName("shippingTotal")
    val shippingTotal: Double?,

    @SerializedName("taxTotal")
    val taxTotal: Double?,

    @SerializedName("venueID")
    val venueID: String?,

    @SerializedName("venueName")
    val venueName: String?,

    @SerializedName("items")
    val items: List<Item>?

)
