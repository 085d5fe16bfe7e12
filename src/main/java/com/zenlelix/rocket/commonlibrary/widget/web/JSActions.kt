/*
 * Enumerates eleven action constants, each pairing an enum name with a camel-case string held in
 * action; @Keep stops code shrinking from removing or renaming them.
 */
package com.zenlelix.rocket.commonlibrary.widget.web

import androidx.annotation.Keep

@Keep
enum class JSActions(val action: String) {
    OPEN_BROWSER("openBrowser"), LOGIN("login"),
    GET_AUTHORIZATION("getAuthorization"),
    OPEN_QQ_GROUP_ACTION("openQQGroupAction"),
    TOGGLE_PROGRESS_BTN("toggleProgressBtn"), REPORT("report"),
    GET_EXTRA_INFO("getExtraInfo"), ACTION_LIST("actionList"),
    OPEN_SHARE_WINDOW("openShareWindow"),
    GET_BASE_INFO("getBaseInfo"), GET_AUTH_INFO("getAuthInfo");
}
