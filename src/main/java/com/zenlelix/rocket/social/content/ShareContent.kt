/*
 * Sealed marker interface implemented by share, payment and activity-result payloads; it declares
 * no members.
 */
package com.zenlelix.rocket.social.content

sealed interface ShareContent {
}
