/*
 * One selectable language: its Locale, its native name and a resource-translated name.
 */
package com.zenlelix.rocket.commonlibrary.booster.language

import java.util.Locale

data class LanguageDto(val locale: Locale, val name: String, val translatedName: String)
