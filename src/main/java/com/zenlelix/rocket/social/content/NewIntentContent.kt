/*
 * Wraps a nullable Intent as ShareContent; the data class equality compares the wrapped intents.
 */
package com.zenlelix.rocket.social.content

import android.content.Intent

data class NewIntentContent(val intent: Intent?) : ShareContent
