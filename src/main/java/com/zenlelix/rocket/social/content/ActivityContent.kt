package com.zenlelix.rocket.social.content

/**
 * activity生命周期内容
 */
sealed interface ActivityContent : ShareContent {
}
