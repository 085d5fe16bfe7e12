/*
 * Pairs a platform configuration with the operation types it supports. Equality and hashing are
 * value-based over both properties. PlatConfig itself does not override equals, so two base
 * configs match only when they are the same instance. Subclasses such as SinaPlatConfig compare by
 * field.
 */
package com.zenlelix.rocket.social.platform

import com.zenlelix.rocket.social.model.OperationType

class Platform(
     val platConfig: PlatConfig,
     val availableOperationType: List<OperationType>
) {

    override fun toString(): String {
        return "Platform(platConfig=$platConfig, availableOperationType=$availableOperationType)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Platform) return false

        if (platConfig != other.platConfig) return false
        if (availableOperationType != other.availableOperationType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = platConfig.hashCode()
        // The standard 31 multiplier combines the two hashes, which keeps equal platforms at equal
        // hash codes.
        result = 31 * result + availableOperationType.hashCode()
        return result
    }
}
