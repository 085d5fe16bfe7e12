// Stand-in for Anko Commons (no registry serves it): the Context extension the settings screens use.
package org.jetbrains.anko

import android.content.Context
import android.content.res.Configuration

val Context.configuration: Configuration
    get() = resources.configuration
