/*
 * Carries the token, tapId and name passed to TicketService.getUserInfo after login.
 */
package com.zenlelix.rocket.module.ticket.userinfo

internal data class TickerUserInfo(val token: String? = null, var tapId: Long = 0, val name: String? = null)
