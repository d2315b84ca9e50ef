package com.jetbrains.rider.globalNavigation

import com.intellij.openapi.diagnostic.Logger

/** The log of the tickets that keep global navigation state alive. */
internal val TICKET_LOG: Logger = Logger.getInstance("#com.jetbrains.rider.globalNavigation.TicketDisposable")
