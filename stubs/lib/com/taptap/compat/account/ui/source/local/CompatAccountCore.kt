// Stand-in for the TapTap account SDK's phone region choice (a sign-in service, not rebuilt here):
// the calling code and region of this device's country until the user picks another.
package com.taptap.compat.account.ui.source.local

import java.util.Locale

object CompatAccountCore {
    class CountryCode(var code: String?, var regionCode: String?)

    val countryCodeObserver = CountryCode(
        if (Locale.getDefault().country == "CN") "+86" else "+1",
        Locale.getDefault().country.ifEmpty { "US" }
    )
}
