/*
 * Holds the location result that myloc parses directly from the response body, with every field
 * declared as a non-null String.
 */
package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep

@Keep
data class LocBean(
    val country: String,
    val city: String,
    val latitude: String,
    val longitude: String,
    val timeZone: String,
    val country_code: String,
    val continent_code: String,
    val src_ip: String
)
