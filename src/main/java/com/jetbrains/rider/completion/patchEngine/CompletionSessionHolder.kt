package com.jetbrains.rider.completion.patchEngine

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.FilterKindInfo
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/**
 * The filter kinds of the session's current completion: the light ones, which come with the first
 * quick items, and the full ones, which come with all items. Null while none came.
 */
class CompletionSessionHolder(private val session: ClientAppSession) {
    val lightFilters: IProperty<List<FilterKindInfo>?> = Property(null)
    val fullFilters: IProperty<List<FilterKindInfo>?> = Property(null)

    companion object {
        fun getInstance(session: ClientAppSession): CompletionSessionHolder = session.getService(CompletionSessionHolder::class.java)!!
    }
}
