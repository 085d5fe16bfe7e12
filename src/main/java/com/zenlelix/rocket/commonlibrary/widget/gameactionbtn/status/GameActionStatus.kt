/*
 * Closed set of states the game action button can show. GameActionCoreView.onEvent checks each
 * subtype and shows a label, a progress bar or installing text, and it makes the view invisible
 * for Hide. Only Loading and Run carry data that the view reads.
 */
package com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.status

sealed class GameActionStatus {
    data class Download(
        val label: String? = null,
    ) : GameActionStatus()

    data class Pause(
        val any: Any? = null
    ) : GameActionStatus()

    data class Pending(
        val any: Any? = null
    ) : GameActionStatus()

    data class Loading(
        val progress: DownloadSchedule
    ) : GameActionStatus()

    data class Existed(
        val any: Any? = null
    ) : GameActionStatus()

    data class InstallIng(
        val any: Any? = null
    ) : GameActionStatus()

    data class Hide(
        val any: Any? = null,
    ) : GameActionStatus()

    data class Run(
        val extra: RunExtra,
    ) : GameActionStatus()

    data class Update(
        val any: Any? = null,
    ) : GameActionStatus()

    data class View(
        val label: String? = null,
    ) : GameActionStatus()
}
