/*
 * States that choose which placeholder appears over the list.
 */
package com.zenlelix.rocket.commonlibrary.net.list.extra

enum class ExtraState {

    LOADING,
    LOADED,
    EMPTY,
    ERROR

}
