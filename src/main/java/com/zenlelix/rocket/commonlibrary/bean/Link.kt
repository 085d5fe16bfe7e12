/*
 * Contract for items that expose a nullable url2 and title.
 */
package com.zenlelix.rocket.commonlibrary.bean

interface Link {
    val url2: String?
    val title: String?
}
