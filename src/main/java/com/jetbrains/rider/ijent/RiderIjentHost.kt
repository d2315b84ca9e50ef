/*
 * Exposes a set of remote-environment handlers on an interaction context model. The platform calls
 * ProtocolListener.extensionCreated when the model extension appears; it fetches this application
 * service and passes the model to listen. listen attaches the file system, exec, tunnel,
 * environment and .NET handlers to that model, then binds the getContextInfo call. getContextInfo
 * turns a context id string into the platform of its environment.
 */
package com.jetbrains.rider.ijent

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.rd.util.setSuspend
import com.intellij.platform.eel.provider.toEelApi
import com.jetbrains.rd.ide.model.InteractionContextModel
import com.jetbrains.rd.ide.model.RdContextInfo
import com.jetbrains.rd.protocol.RootExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.coroutines.synchronizeWith
import com.jetbrains.rider.ijent.dotnet.RiderIjentDotnet
import com.jetbrains.rider.ijent.env.RiderIjentEnvironment
import com.jetbrains.rider.ijent.exec.RiderIjentExec
import com.jetbrains.rider.ijent.extensions.InteractionContextId
import com.jetbrains.rider.ijent.tunnels.RiderIjentTunnels
import com.jetbrains.rider.ijent.vfs.RiderIjentVirtualFileSystem
import com.jetbrains.rider.ijent.vfs.utils.toRd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

@Service
class RiderIjentHost(private val scope: CoroutineScope) {
  /**
   * The lifetime is synchronized with the service's coroutine scope, so the handlers that receive
   * it share the scope's end.
   */
  private val lifetime: Lifetime = LifetimeDefinition().also { l ->
    l.synchronizeWith(scope)
  }

  fun listen(model: InteractionContextModel) {
    // Only the file system, exec and tunnel handlers get the lifetime and scope; the environment
    // and .NET handlers get only the model.
    RiderIjentVirtualFileSystem(lifetime, model, scope)
    RiderIjentExec(lifetime, model, scope)
    RiderIjentTunnels(lifetime, model, scope)
    RiderIjentEnvironment(model)
    RiderIjentDotnet(model)

    // The ignored first lambda argument is the call's lifetime, and each request runs on the IO
    // dispatcher.
    model.getContextInfo.setSuspend(Dispatchers.IO) { _, contextIdString: String ->
      getContextInfo(contextIdString)
    }
  }

  private suspend fun getContextInfo(contextIdString: String): RdContextInfo {
    // The id string is resolved to a descriptor, then to its eel API, whose platform is converted
    // to the protocol form.
    val descriptor = InteractionContextId.getDescriptor(contextIdString)
    return RdContextInfo(descriptor.toEelApi().platform.toRd())
  }


  class ProtocolListener : RootExtListener<InteractionContextModel> {
    override fun extensionCreated(
      lifetime: Lifetime,
      session: ClientAppSession,
      model: InteractionContextModel
    ) {
      // getService can return null, so the service is required explicitly, and the error names the
      // class loader and current client.
      val service = ApplicationManager.getApplication().getService(RiderIjentHost::class.java)
                    ?: throw RuntimeException("Cannot find service ${RiderIjentHost::class.java.name} (classloader=${RiderIjentHost::class.java.classLoader}, client=${ClientId.currentOrNull})")
      service.listen(model)
    }
  }
}
