package com.jetbrains.rider.editorActions

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.impl.ResetUndoHistoryToken
import com.jetbrains.rd.ide.model.ItemCompletionData
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rdclient.requests.FrontendAsyncRequest
import com.jetbrains.rider.model.RiderLiveTemplateItemCompletionRequest

/**
 * The request that completes a live template lookup the backend showed in the editor [textControlId]
 * names: with the chosen item, or with the patch of the text change that chose it. With a reset
 * token, the backend is told to clear the editor's undo history from there.
 */
fun ClientAppSession.createRiderLiveTemplateItemCompletionRequest(data: ItemCompletionData?,
                                                                 selectedPatch: RdPatch?,
                                                                 textControlId: TextControlId,
                                                                 resetUndoHistoryToken: ResetUndoHistoryToken?): FrontendAsyncRequest =
    FrontendAsyncRequest(RiderLiveTemplateItemCompletionRequest(data, selectedPatch, textControlId, resetUndoHistoryToken != null))
