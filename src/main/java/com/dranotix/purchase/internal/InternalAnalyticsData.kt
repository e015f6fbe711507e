/*
 * Carries the details of one ticket purchase and turns them into a flat map of short parameter
 * codes for an analytics hit. The constructor fields hold the purchase, and the body holds fixed
 * key and value strings. buildParamMap combines the two: it adds the fixed entries, then copies
 * selected purchase fields under their keys. The isTest flag chooses which property value is sent.
 */
package com.dranotix.purchase.internal

/**
 * Only the primary-constructor properties take part in equals, hashCode, copy and toString; the
 * key and value strings declared in the body do not.
 */
data class InternalAnalyticsData(
    val transactionID: String,
    val transactionRevenue: Double,
    val baseProductTax: Double,
    val baseProductShippingFee: Double,
    val eventName: String,
    val eventID: String,
    val unitPrice: Double,
    val ticketQuantity: Int,
    val totalFees: Double,
    val majorCategory: String,
    val minorCategory: String,
    val currencyCode: String,
    val venueName: String,
    val venueID: String,
    val eventDate: String,
    val artistName: String,
    val eventCountry: String,
    val transactionDate: String,
    val ticketType: String,
    val transactionAffiliation: String,
    val isTest: Boolean
) {
    /**
     * The body properties are instance vals, not constants, so each instance holds its own copy of
     * these strings.
     */
    val PROPERTY_KEY = "tid"
    val PRODUCTION_PROPERTY_VALUE = "UA-XXXXXXXX-PROD"
    val DEV_PROPERTY_VALUE = "UA-XXXXXXXX-DEV"

    val PROTOCAL_VERSION_KEY = "v"
    val PROTOCOL_VERSION_VALUE = "1"

    val CLIENT_ID_KEY = "cid"
    val TRANSACTION_ID_KEY = "ti"
    val HIT_TYPE_KEY = "t"
    val HIT_TYPE_VALUE = "pageview"

    val DOCUMENT_PATH_KEY = "dp"
    val DOCUMENT_PATH_VALUE = "/cart"
    val DOCUMENT_TITLE_KEY = "dt"
    val DOCUMENT_TITLE_VALUE = "Purchase"

    val CAMPAIGN_NAME_KEY = "cn"
    val DATA_SOURCE_KEY = "ds"
    val DATA_SOURCE_VALUE = "Purchase_SDK"
    val CAMPAIGN_SOURCE_KEY = "cs"
    val CAMPAIGN_SOURCE_VALUE = "Purchase_SDK"

    val GTV_KEY = "tv"
    val BASE_PRODUCT_TAX_KEY = "tt"
    val BASE_PRODUCT_SHIPPING_FEE_KEY = "ts"
    val PRODUCT_ACTION_KEY = "pa"
    val PRODUCT_ACTION_VALUE = "purchase"

    val PRODUCT_NAME_KEY = "pr1nm"
    val PRODUCT_SKU_KEY = "pr1id"
    val PRODUCT_UNIT_PRICE_KEY = "pr1pr"
    val PRODUCT_QUANTITY_KEY = "pr1qt"
    val PRODUCT_FEES_KEY = "pr1cm1"
    val PRODUCT_CATEGORY_KEY = "pr1ca"
    val CURRENCY_KEY = "cu"

    val PRODUCT_BRAND_KEY = "pr1br"
    val PRODUCT_BRAND_VALUE = "Purchase_SDK"
    val PRODUCT_VARIANT_KEY = "pr1va"
    val PRODUCT_VARIANT_VALUE = "ticket"

    /**
     * Builds a new HashMap on every call, so callers may change the result without affecting later
     * calls. Its iteration order is not defined. No value put here is null, although the type
     * allows it.
     */
    fun buildParamMap(): MutableMap<String, String?> {
        val paramMap = HashMap<String, String?>()

        // Exactly one of the two property values is written, under the same key.
        if (isTest) {
            paramMap[PROPERTY_KEY] = DEV_PROPERTY_VALUE
        } else {
            paramMap[PROPERTY_KEY] = PRODUCTION_PROPERTY_VALUE
        }

        paramMap[PROTOCAL_VERSION_KEY] = PROTOCOL_VERSION_VALUE
        paramMap[PRODUCT_ACTION_KEY] = PRODUCT_ACTION_VALUE
        paramMap[HIT_TYPE_KEY] = HIT_TYPE_VALUE
        paramMap[DOCUMENT_PATH_KEY] = DOCUMENT_PATH_VALUE
        paramMap[DOCUMENT_TITLE_KEY] = DOCUMENT_TITLE_VALUE
        paramMap[DATA_SOURCE_KEY] = DATA_SOURCE_VALUE
        paramMap[CAMPAIGN_SOURCE_KEY] = CAMPAIGN_SOURCE_VALUE
        paramMap[PRODUCT_BRAND_KEY] = PRODUCT_BRAND_VALUE
        paramMap[PRODUCT_VARIANT_KEY] = PRODUCT_VARIANT_VALUE

        // Strings are copied as they are. Numbers go through toString: for example, 12.5 becomes
        // "12.5", 100.0 becomes "100.0", and 1.0E7 keeps its exponent form.
        paramMap[TRANSACTION_ID_KEY] = transactionID
        paramMap[GTV_KEY] = transactionRevenue.toString()
        paramMap[BASE_PRODUCT_TAX_KEY] = baseProductTax.toString()
        paramMap[BASE_PRODUCT_SHIPPING_FEE_KEY] = baseProductShippingFee.toString()
        paramMap[PRODUCT_NAME_KEY] = eventName
        paramMap[PRODUCT_SKU_KEY] = eventID
        paramMap[PRODUCT_UNIT_PRICE_KEY] = unitPrice.toString()
        paramMap[PRODUCT_QUANTITY_KEY] = ticketQuantity.toString()
        paramMap[PRODUCT_FEES_KEY] = totalFees.toString()
        paramMap[PRODUCT_CATEGORY_KEY] = majorCategory
        paramMap[CURRENCY_KEY] = currencyCode

        // Keys with no assignment above are absent from the map; none of them are present with a
        // null value.
        return paramMap
    }
}
