package com.zenlelix.rocket.moudle.user.features.officialmessage

import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.tap.message.MessageRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/** Tells the Mine tab (its message dot) whether an official message came after the last one read. */
object OfficialMessageManager {
    private val repository by lazy { MessageRepository() }

    fun notifyAppStatus() {
        GlobalScope.launch {
            repository.loadMessageList().collect { latest ->
                // Messages carry their time in seconds; the last read time is in milliseconds.
                if (latest != null && latest * 1000 > AppPreferences.instance.lastReadMessageTime) {
                    BriroRexState.instance.pending.postValue(true)
                }
            }
        }
    }
}
