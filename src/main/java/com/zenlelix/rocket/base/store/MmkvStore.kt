package com.zenlelix.rocket.base.store

import com.tencent.mmkv.MMKV

/**
 * Gives access to the default MMKV store and to a store whose ID is the current user ID, which
 * starts as "0".
 */
object MmkvStore {

    private var userId = "0"

    fun setUserId(id: String) {
        userId = id
    }

    /**
     * This opens the store for whatever userId holds now. setUserId must run first, or the call
     * falls back to "0".
     */
    fun getUserMmkv(): MMKV {
        return MMKV.mmkvWithID(userId)
    }

    val defaultMmkv: MMKV
        get() = MMKV.defaultMMKV()

    val instance: MmkvStore
        get() = this

    val user: MMKV
        get() = getUserMmkv()
}
