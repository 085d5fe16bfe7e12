package com.zenlelix.rocket.social.content

/**
 * 支付更改
 */
sealed interface PayableContent: ShareContent {
}
