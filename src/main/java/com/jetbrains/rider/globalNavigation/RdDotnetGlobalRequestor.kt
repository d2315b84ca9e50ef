package com.jetbrains.rider.globalNavigation

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.GotoKindEnumKey
import com.jetbrains.rd.ide.model.RdNavigateToItemRequest
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem
import com.jetbrains.rdclient.requests.FrontendAsyncRequest
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor

/**
 * The backend side of a global goto search of one kind: an item chosen among what the backend
 * found is navigated to by the backend. [isEverywhere] is asked at the moment of the request.
 * Nothing is sent once [parentDisposable] is disposed.
 */
class RdDotnetGlobalRequestor(private val project: Project,
                              private val parentDisposable: Disposable,
                              private val gotoKind: GotoKindEnumKey,
                              private val isEverywhere: () -> Boolean) {
    /** Sends the navigation to the backend; false when the search is over. */
    fun processSelectedItem(item: ProtocolNavigationItem): Boolean {
        if (Disposer.isDisposed(parentDisposable) || project.isDisposed) return false
        val session = project.frontendProjectSession.appSession
        FrontendAsyncRequestExecutor.getInstance(session)
            .submitRequest(FrontendAsyncRequest(RdNavigateToItemRequest(gotoKind, item.id, isEverywhere())))
        return true
    }
}
