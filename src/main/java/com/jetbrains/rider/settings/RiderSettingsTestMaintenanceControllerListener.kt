/*
 * Defines an extension point whose implementations are notified after test-maintenance operations
 * reset all settings, set individual settings entries or reset a settings layer. The first two
 * operations each come in a blocking form taking RpcTimeouts and a suspending form. Layer reset
 * has only the blocking form, which also receives the personal-solution-settings flag.
 */
package com.jetbrains.rider.settings

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.framework.impl.RpcTimeouts
import com.jetbrains.rider.model.RdTestSettingsEntry

interface RiderSettingsTestMaintenanceControllerListener {

    companion object {
        val EP_NAME: ExtensionPointName<RiderSettingsTestMaintenanceControllerListener> = ExtensionPointName.create("com.intellij.rider.settings.test.maintenance.listener")
    }

    fun afterResetAllSettings(session: ClientAppSession, timeout: RpcTimeouts)
    suspend fun afterResetAllSettingsSuspending(session: ClientAppSession)

    fun afterSetSettings(session: ClientAppSession, entries: List<RdTestSettingsEntry>, timeout: RpcTimeouts)
    suspend fun afterSetSettingsSuspending(session: ClientAppSession, entries: List<RdTestSettingsEntry>)

    fun afterResetSettingsLayer(session: ClientAppSession, enablePersonalSolutionSettings : Boolean , defaultTimeout: RpcTimeouts)
}
