package com.jetbrains.rider.completion.patchEngine

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.FilterKindInfo
import com.jetbrains.rd.ide.model.PatchEngineModel
import com.jetbrains.rd.protocol.RootExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/**
 * The filter kinds of the session's current completion: the light ones, which come with the first
 * quick items, and the full ones, which come with all items. Null while none came.
 */
class CompletionSessionHolder(private val session: ClientAppSession) {
    val lightFilters: IProperty<List<FilterKindInfo>?> = Property(null)
    val fullFilters: IProperty<List<FilterKindInfo>?> = Property(null)

    /** Follows the light and full items of each completion session the backend opens. */
    class ProtocolListener : RootExtListener<PatchEngineModel> {
        override fun extensionCreated(lifetime: Lifetime, session: ClientAppSession, model: PatchEngineModel) {
            val holder = getInstance(session)
            model.completionSession.advise(lifetime) { completion ->
                completion.lightCompletionItems.advise(lifetime) { holder.lightFilters.value = it.filters }
                completion.fullCompletionItems.advise(lifetime) { holder.fullFilters.value = it.filters }
            }
        }
    }

    companion object {
        fun getInstance(session: ClientAppSession): CompletionSessionHolder = session.getService(CompletionSessionHolder::class.java)!!
    }
}
