package com.zenlelix.rocket.download.bridge

import app.download.hash.Md5Delegate
import app.tap.md5.TapMd5

/**
 * Each call forwards its arguments to TapMd5 (no state, for a new digest, as an empty one) and adds
 * no checks of its own.
 */
class Md5Bridge : Md5Delegate {

    override fun loadLib() {
        TapMd5.loadLib()
    }

    override fun init(p: ByteArray?) = TapMd5.init(p ?: ByteArray(0))

    override fun digest(id: Long) = TapMd5.digest(id)

    override fun save(id: Long) = TapMd5.save(id)

    override fun release(id: Long) {
        TapMd5.release(id)
    }

    override fun update(id: Long, buff: ByteArray, offset: Int) {
        TapMd5.update(id, buff, offset)
    }
}
