/*
 * Sealed base of share payloads; it keeps the inherited identity equals that subclasses fall back
 * to.
 */
package com.zenlelix.rocket.social.content

sealed class BaseShareContent: ShareContent {

}
