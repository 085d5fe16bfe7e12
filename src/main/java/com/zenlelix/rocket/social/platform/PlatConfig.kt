package com.zenlelix.rocket.social.platform

import com.zenlelix.rocket.social.model.PlatformType

/**
 * Holds a platform type and an optional app key. Subclasses may override both properties.
 */
open class PlatConfig(open val name: PlatformType, open val appKey: String?)
