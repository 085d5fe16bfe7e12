/*
 * Holds the screen path strings, built with templates from a few prefixes: /Discovery, /Settings,
 * /BoostingPage/ and /Web. The boosting and web paths end in a slash and the others do not, so any
 * text appended to a path must allow for that.
 */
package com.brirorex.analytics.tracking

class PagePaths {
    companion object {

        private const val discoveryPath = "/Discovery"

        val myGamesPath = "/MyGames"

        val discoveryCnPath = "$discoveryPath/CN"

        /**
         * The plus sign is literal, giving "/Discovery/HK+TW".
         */
        val discoveryHkTwPath = "$discoveryPath/HK+TW"

        val discoveryJpPath = "$discoveryPath/JP"

        val discoveryKrPath = "$discoveryPath/KR"

        val discoveryNaEuPath = "$discoveryPath/NA+EU"

        val discoverySeaPath = "$discoveryPath/SEA"

        val searchPath = "/Search"

        val searchResultsPath = "$searchPath/SearchResults"

        val settingsPath = "/Settings"

        val mePath = "/Me"

        val dualChannelExplanationPath = "$settingsPath/DualChannelExplanation"

        val languagesPath = "$settingsPath/Languages"

        val aboutPath = "$settingsPath/About"

        val faqPath = "/FAQ"

        val noticePath = "/Notice"

        val boostingPagePath = "/BoostingPage/"

        /**
         * The prefix already ends in a slash, so this gives "/BoostingPage/NodeList/".
         */
        val boostingNodeListPath = "${boostingPagePath}NodeList/"

        val boostingDiagnosePath = "${boostingPagePath}Diagnose/"

        private const val webPath = "/Web"

        val webInnerPath = "$webPath/Inner/"

        val webOuterPath = "$webPath/Outer/"

        val installCompletePath = "/InstallComplete"

        val sandboxPath = "/Sandbox"

        val boxGuidePath = "/BoxGuide"
    }
}
