/*
 * Source page values carried in GameExtra.fromPage.
 */
package com.zenlelix.rocket.commonlibrary.widget.button

enum class FromPage {
    MyGame,
    Discover,
    Search,
    TapBoxList,
}
