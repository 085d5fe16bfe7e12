/*
 * Lists six content regions, each pairing a fixed Chinese label with the string resource used for
 * its localized name.
 */
package com.zenlelix.rocket.commonlibrary.config

import androidx.annotation.StringRes
import com.zenlelix.rocket.commonlibrary.R

enum class Region2(val label: String, @StringRes val stringRes: Int) {
    CN("大陆", R.string.areaCN),
    HT("港台", R.string.areaHT),
    JP("日本", R.string.areaJP),
    KR("韩国", R.string.areaKR),
    US("欧美", R.string.areaEUUS),
    SEA("东南亚", R.string.areaSEA)
}
