/*
 * Decides which of three supported locales (US English, Simplified Chinese, Traditional Chinese)
 * applies, and which tag string goes with the current locale. getLanguageOptions lists what can be
 * offered, and getResolvedLocale maps any locale onto one of the three. The get…LanguageTag
 * methods map the configuration's current locale onto a tag from one LanguageOption set. Every
 * path first checks SystemUtils.isIoChannel(). When it is true, only English and Traditional
 * Chinese are possible; otherwise Chinese is split by script and region.
 */
package com.zenlelix.rocket.commonlibrary.booster.language

import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import java.util.Locale

object LanguageManager {

    private val localeUs = Locale.US
    private val localeSimplifiedChinese = Locale.SIMPLIFIED_CHINESE
    private val localeTraditionalChinese = Locale.TRADITIONAL_CHINESE

    // --------- Tag -----------
    enum class LanguageTag(val tag: String) {
        ZhHans("zh_hans"),
        ZhHant("zh_hant"),
        ZhTW("zh_TW"),
        ZhCH("zh_CN"),
        EnUs("en_us"),
    }

    /**
     * A set supplies only three strings; getResolvedLanguageTag decides which of them to return.
     */
    abstract class LanguageOption {
        abstract fun getSimplifiedTag(): String
        abstract fun getTraditionalTag(): String
        abstract fun getEnglishTag(): String
    }

    private val simplifiedTags: LanguageOption = object : LanguageOption() {
        private val zhHans = LanguageTag.ZhHans.tag
        private val zhHant = LanguageTag.ZhHant.tag
        private val enUs = LanguageTag.EnUs.tag

        override fun getEnglishTag(): String = enUs

        override fun getSimplifiedTag(): String = zhHans

        override fun getTraditionalTag(): String = zhHant
    }

    /**
     * Used by getTaiwanLanguageTag: simplified gives "zh_CN" and traditional gives "zh_TW".
     */
    private val taiwanTags: LanguageOption = object : LanguageOption() {
        private val zhCH = LanguageTag.ZhCH.tag
        private val zhTW = LanguageTag.ZhTW.tag
        private val enUs = LanguageTag.EnUs.tag

        override fun getEnglishTag(): String = enUs

        override fun getSimplifiedTag(): String = zhCH

        override fun getTraditionalTag(): String = zhTW
    }

    /**
     * Used by getTraditionalLanguageTag; unlike the other sets, its values carry a leading slash.
     */
    private val hongKongTags: LanguageOption = object : LanguageOption() {
        override fun getEnglishTag(): String = "/en"

        override fun getSimplifiedTag(): String = ""

        override fun getTraditionalTag(): String = "/zh_tw"
    }

    private val hyphenatedTags: LanguageOption = object : LanguageOption() {
        private val zhHans = "zh-hans"
        private val zhHant = "zh-hant"
        private val en = "en"

        override fun getEnglishTag(): String = en

        override fun getSimplifiedTag(): String = zhHans

        override fun getTraditionalTag(): String = zhHant
    }

    /**
     * Codes compared against Locale fields: "zh", "en" and "TW".
     */
    private val chineseLanguageCode = Locale.CHINESE.language
    private val englishLanguageCode = Locale.ENGLISH.language
    private val traditionalCountryCode = Locale.TRADITIONAL_CHINESE.country
    private val hongKongCode = "HK"
    private val macauCode = "MO"
    /**
     * A zh locale in any of these countries counts as Traditional Chinese, even without a Hant
     * script.
     */
    private val traditionalRegions = listOf(
        traditionalCountryCode,
        hongKongCode,
        macauCode,
    )

    /**
     * Returns a new list on each call, with English first. translatedName is read from string
     * resources at call time. When isIoChannel() is true, Simplified Chinese is left out, matching
     * getResolvedLocale, which never returns it in that case.
     */
    fun getLanguageOptions(): List<LanguageDto> {
        return if (SystemUtils.isIoChannel()) {
            listOf(
                LanguageDto(
                    localeUs,
                    "English",
                    StringResHelper.getFormattedString(R.string.languageSettingPageTypeEN)
                ),
                LanguageDto(
                    localeTraditionalChinese,
                    "繁體中文",
                    StringResHelper.getFormattedString(R.string.languageSettingPageTypeZHHant)
                )
            )
        } else {
            listOf(
                LanguageDto(
                    localeUs,
                    "English",
                    StringResHelper.getFormattedString(R.string.languageSettingPageTypeEN)
                ),
                LanguageDto(
                    localeSimplifiedChinese,
                    "简体中文",
                    StringResHelper.getFormattedString(R.string.languageSettingPageTypeZHHans)
                ),
                LanguageDto(
                    localeTraditionalChinese,
                    "繁體中文",
                    StringResHelper.getFormattedString(R.string.languageSettingPageTypeZHHant)
                )
            )
        }
    }


    /**
     * Outside the io-channel branch, zh is Simplified unless the script is Hant or the country is
     * in traditionalRegions. For example, zh_CN gives Simplified, while zh-Hans-HK and zh-Hant-CN
     * both give Traditional. en_GB gives US, and any other language, e.g. fr_FR, falls to
     * Simplified.
     */
    fun getResolvedLocale(locale: Locale): Locale {
        val languageTag = locale.language
        val languageCountry = locale.country
        val languageScript = locale.script
        // With isIoChannel() true, any zh locale, even zh_CN, becomes Traditional, and everything
        // else becomes US.
        if (SystemUtils.isIoChannel()){
            return when (languageTag) {
                chineseLanguageCode -> { localeTraditionalChinese }
                else -> { localeUs }
            }
        }
        return when (languageTag) {
            chineseLanguageCode -> {
                if (languageScript != "Hant" && !traditionalRegions.contains(languageCountry)) {
                    localeSimplifiedChinese
                } else {
                    localeTraditionalChinese
                }
            }
            englishLanguageCode -> {
                localeUs
            }
            else -> {
                localeSimplifiedChinese
            }
        }
    }

    fun getSimplifiedLanguageTag(): String = getResolvedLanguageTag(simplifiedTags)
    fun getTaiwanLanguageTag(): String = getResolvedLanguageTag(taiwanTags)

    fun getTraditionalLanguageTag(): String = getResolvedLanguageTag(hongKongTags)

    /**
     * Applies the same rules as getResolvedLocale to the configuration's locale, but returns a tag
     * from languageOption instead of a Locale. The rules are written out twice, so a change to one
     * must be copied to the other to keep locale and tag in agreement. Example: on zh_HK with
     * isIoChannel() false, taiwanTags yields "zh_TW".
     */
    private fun getResolvedLanguageTag(languageOption: LanguageOption): String {
        val resources = BaseApplication.instance.resources
        val configuration = resources.configuration
        val currentLocale = configuration.locale

        val languageTag = currentLocale.language
        val languageCountry = currentLocale.country
        val languageScript = currentLocale.script

        if (SystemUtils.isIoChannel()){
            return when (languageTag) {
                chineseLanguageCode -> languageOption.getTraditionalTag()
                else -> languageOption.getEnglishTag()
            }
        }

        return when (languageTag) {
            chineseLanguageCode -> {
                if (languageScript != "Hant" && !traditionalRegions.contains(languageCountry)) {
                    languageOption.getSimplifiedTag()
                } else {
                    languageOption.getTraditionalTag()
                }
            }
            englishLanguageCode -> {
                languageOption.getEnglishTag()
            }
            else -> {
                languageOption.getSimplifiedTag()
            }
        }
    }
}
