/*
 * Uploads an online log string through TicketService and attaches the returned AVFile to the
 * ticket with this objectId. A null log returns before any upload, and upload errors are
 * swallowed.
 */
package com.zenlelix.rocket.module.ticket.ui

import cn.leancloud.AVFile
import com.zenlelix.rocket.module.ticket.TicketService
import io.reactivex.functions.Consumer

internal class OnlineLogUploader(private val objectId: String): Function1<String?, Unit> {
  override fun invoke(onlineLog: String?) {
    TicketService.instance.uploadFile(onlineLog ?: return).subscribe(
      Consumer<AVFile> { file ->
        TicketService.instance.addFileToTicket(objectId, file)
      }, IgnoreErrorConsumer)
  }

  object IgnoreErrorConsumer: Consumer<Throwable> {
    override fun accept(error: Throwable?) {
    }
  }
}
