/*
 * Open text share payload with nullable text; equality stays reference identity.
 */
package com.zenlelix.rocket.social.content

open class ShareTextContent(open val text: String? = null): BaseShareContent() {
}
