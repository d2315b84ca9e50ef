package com.jetbrains.rider.actions.base

import com.jetbrains.rdclient.actions.base.BackendDelegatingAction

/**
 * An action the backend performs: performing it sends the backend the action id it is made with.
 */
open class RiderAnAction(backendActionId: String) : BackendDelegatingAction(backendActionId)
