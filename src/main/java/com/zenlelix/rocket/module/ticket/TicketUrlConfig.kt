package com.zenlelix.rocket.module.ticket

import com.zenlelix.rocket.utils.ServerHost

/** Where the feedback (ticket) pages and their API live. */
object TicketUrlConfig {
    val HOST = ServerHost.of("https://ticket.service.example")
    val TICKET_URL = "$HOST/ticket/"
}
