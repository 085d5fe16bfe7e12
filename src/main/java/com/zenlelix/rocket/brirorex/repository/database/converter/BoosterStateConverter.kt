/*
 * Stores BoosterState as its enum ordinal, so reordering the enum constants changes what stored
 * rows mean.
 */
package com.zenlelix.rocket.brirorex.repository.database.converter

import androidx.room.TypeConverter

import com.zenlelix.rocket.brirorex.service.BoosterState

class BoosterStateConverter {

    @TypeConverter
    fun channelToString(state: BoosterState) : Int {
        return state.ordinal
    }

    @TypeConverter
    fun stringToChannel(index: Int) : BoosterState {
        // An index past the last constant, such as 5 when there are three states, reads back as
        // Idle.
        return if (index >= BoosterState.values().size) {
            BoosterState.Idle
        } else {
            BoosterState.values()[index]
        }
    }
}
