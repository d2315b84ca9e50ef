package com.jetbrains.rider.completion

import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.model.FilterKindInfo
import java.util.WeakHashMap

/**
 * What the backend's completion in an editor said last: the kinds its items can be filtered by.
 */
class CompletionStateData(val filters: List<FilterKindInfo>) {
    companion object {
        val EMPTY = CompletionStateData(emptyList())
    }
}

private val completionStates = WeakHashMap<Editor, CompletionStateData>()

/** The editor's completion state; empty while no completion ran in it. */
fun Editor.getCompletionStateData(): CompletionStateData = synchronized(completionStates) { completionStates[this] } ?: CompletionStateData.EMPTY

fun Editor.setCompletionStateData(data: CompletionStateData) {
    synchronized(completionStates) { completionStates[this] = data }
}
