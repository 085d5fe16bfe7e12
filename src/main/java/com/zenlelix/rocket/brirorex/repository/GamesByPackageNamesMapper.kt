/*
 * Builds one BoosterGame per requested package name, in the order of packageNames. Each package's
 * rows are sorted by gameId and turned into regions. The game takes its name from the row with the
 * highest gameId.
 */
package com.zenlelix.rocket.brirorex.repository

import androidx.arch.core.util.Function
import com.zenlelix.rocket.brirorex.bean.BoosterGame
import com.zenlelix.rocket.brirorex.bean.BoosterRegion
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean

class GamesByPackageNamesMapper(private val packageNames: List<String>) : Function<List<BoosterGameBean>, List<BoosterGame>> {
    override fun apply(input: List<BoosterGameBean>): List<BoosterGame> {
        return ArrayList<BoosterGame>().apply {
            packageNames.forEach { packageName ->
                input.filter { it.packageName == packageName }
                    .sortedBy { it.gameId }
                    .also { beans ->
                        if (beans.isNotEmpty()) {
                            val regions = ArrayList<BoosterRegion>().apply {
                                beans.forEach {
                                    add(BoosterRegion(it.gameId, it.region))
                                }
                            }
                            // For example, rows with gameId 3 and 7 give regions [3, 7] and the
                            // name from row 7. Packages with no rows are skipped. A package listed
                            // twice yields two entries.
                            add(BoosterGame(packageName, beans.last().name, regions))
                        }
                    }
            }
        }
    }
}
