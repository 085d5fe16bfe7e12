/*
 * Lets an implementer report its current screen URL, or null.
 */
package com.zenlelix.rocket.commonlibrary.log

interface ScreenUrlProvider {

    fun getScreenUrl(): String?

}
