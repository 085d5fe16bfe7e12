/*
 * Extends the base configuration with the redirect URL and scope needed for the Sina platform. The
 * name and appKey properties are overridden and also passed to the superclass. Equality requires
 * both objects to be SinaPlatConfig with all four fields equal, and the hash code is built from
 * the same four fields.
 */
package com.zenlelix.rocket.social.platform

import com.zenlelix.rocket.social.model.PlatformType

class SinaPlatConfig(
    override val name: PlatformType,
    override val appKey: String?,
    val redirectUrl: String,
    val scope: String
) :
    PlatConfig(name, appKey) {

    override fun toString(): String {
        return "SinaPlatConfigBean(name=${name}, appKey=$appKey, redirectUrl=$redirectUrl, scope=$scope)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A plain PlatConfig with the same name and key never equals a SinaPlatConfig.
        if (other !is SinaPlatConfig) return false

        if (name != other.name) return false
        if (appKey != other.appKey) return false
        if (redirectUrl != other.redirectUrl) return false
        if (scope != other.scope) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // A null appKey contributes 0, so two configs that both lack a key still hash alike.
        result = 31 * result + (appKey?.hashCode() ?: 0)
        result = 31 * result + redirectUrl.hashCode()
        result = 31 * result + scope.hashCode()
        return result
    }
}
