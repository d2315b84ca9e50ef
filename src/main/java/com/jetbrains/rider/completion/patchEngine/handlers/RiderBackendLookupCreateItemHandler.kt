/*
 * Shows a backend-described completion popup in an editor and reports the user's outcome back to
 * the backend. perform builds protocol lookup items tied to a nested session lifetime and shows an
 * IDE lookup with the mapped focus degree. A listener turns a selection into a live template
 * completion request, carrying either the chosen protocol item, nothing, or a patch recorded from
 * replacing the current hotspot text. The flag wasItemCompleted is shared between that listener
 * and the lookup's disposer, which sends a termination request only when nothing was completed.
 */
package com.jetbrains.rider.completion.patchEngine.handlers

import com.intellij.codeInsight.completion.CodeCompletionHandlerBase
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.codeInsight.lookup.LookupArranger
import com.intellij.codeInsight.lookup.LookupEvent
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeInsight.lookup.LookupListener
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.openapi.Disposable
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.command.impl.ResetUndoHistoryToken
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.getLifetime
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import com.jetbrains.rd.ide.completion.addItems
import com.jetbrains.rd.ide.completion.getPrefix
import com.jetbrains.rd.ide.editor.toDebugString
import com.jetbrains.rd.ide.model.CompletionItem
import com.jetbrains.rd.ide.model.FocusDegreeModel
import com.jetbrains.rd.ide.model.ItemCompletionData
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchItemVersion
import com.jetbrains.rd.ide.model.RiderLookupCreateStep
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.actions.base.ActionContinuation
import com.jetbrains.rdclient.actions.base.getActionContinuationHolder
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.completion.ProtocolLookupItemBase
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.editors.toEditorOrNull
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchHandlerContext
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchItemPerformOnlyHandler
import com.jetbrains.rdclient.patches.getEngine
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.requests.createResetUndoHistoryToken
import com.jetbrains.rider.editorActions.createRiderLiveTemplateItemCompletionRequest


import kotlinx.coroutines.CoroutineStart

class RiderBackendLookupCreateItemHandler : FrontendRdPatchItemPerformOnlyHandler<RdPatchItemVersion, RiderLookupCreateStep> {
  companion object {
    private val logger = Logger.getInstance(RiderBackendLookupCreateItemHandler::class.java)
  }

  /**
   * Returns without creating anything when the editor id no longer resolves or the editor has no
   * project.
   */
  override fun perform(item: RiderLookupCreateStep, context: FrontendRdPatchHandlerContext) {
    val lookupId = item.lookupId
    logger.trace("Create lookup request $lookupId")

    val editor = item.editorId.toEditorOrNull()
    if (editor == null) {
      logger.trace("Can not find editor ${item.editorId.toDebugString()}")
      return
    }

    val project = editor.project
    if (project == null) {
      logger.trace("Can not find project for editor ${item.editorId.toDebugString()}")
      return
    }

    // Nested so the items' lifetime ends either with the session or when the disposer below
    // terminates it on lookup disposal.
    val lifetime = context.session.getLifetime().createNested()

    val items = item.items.map { itemProxy -> LiveTemplateLookupItem(itemProxy, lifetime) }

    // Created with no items and an empty prefix; items are added only after the lookup is shown.
    val lookup = LookupManager.getInstance(project)
      .createLookup(editor, emptyArray(), "", LookupArranger.DefaultArranger()) as LookupImpl
    lookup.lookupFocusDegree = when (item.focusDegree) {
      FocusDegreeModel.FOCUSED -> LookupFocusDegree.FOCUSED
      FocusDegreeModel.SEMI_FOCUSED -> LookupFocusDegree.SEMI_FOCUSED
      FocusDegreeModel.UNFOCUSED -> LookupFocusDegree.UNFOCUSED
    }

    // Written by beforeItemSelected and read later by the disposer, so a lookup closed by a
    // selection does not also send a termination request.
    var wasItemCompleted = false

    Disposer.register(lookup, Disposable {
      logger.trace("Dispose lookup $lookupId")
      lifetime.terminate()
      if (wasItemCompleted)
        return@Disposable
      logger.trace("Send lookup termination request for lookup $lookupId")
      // Without an active patch the coroutine starts undispatched and runs in the current thread
      // until its first suspension; with one, it is dispatched normally.
      val coroutineStart = if (context.session.getEngine().hasActivePatch) CoroutineStart.DEFAULT else CoroutineStart.UNDISPATCHED
      context.launch(coroutineStart = coroutineStart) {
        with (FrontendAsyncRequestExecutor.getInstance(context.session)) {
          synchronizeWithPatchEngine {
            submitRequest(createLookupTerminationRequest(lookupId))
          }
        }
      }
    })

    logger.trace("Show lookup $lookupId, items count = ${items.size}")
    lookup.showLookup()
    // Items are filtered with a camel-hump matcher built from the lookup's prefix at the moment it
    // is shown.
    lookup.addItems(items, CamelHumpMatcher(lookup.prefix))

    lookup.addLookupListener(object : LookupListener {
      // Returning true lets the lookup go on with its own handling; the branch for non-protocol
      // items returns false because the text was already replaced through the recorded patch.
      override fun beforeItemSelected(event: LookupEvent): Boolean {
        wasItemCompleted = true
        val lookupItem = event.item
        // An unfocused lookup or a missing item sends a request with no completion data, only the
        // completion character.
        if (lookupItem == null || event.lookup.isFocused == false) {
          submitLiveTemplateCompletionRequest(project, editor, null, null, null, event.completionChar)
        }
        else if (lookupItem is LiveTemplateLookupItem) {
          submitLiveTemplateCompletionRequest(project, editor, lookupItem.completionItem, null, null, event.completionChar)
        } else {
          // submit changes as well
          val resetUndoHistoryToken = editor.createResetUndoHistoryToken()
          val selectedPatch = recordLookupSelectionPatch(project, editor, lookupItem.lookupString)
          submitLiveTemplateCompletionRequest(project, editor, null, selectedPatch, resetUndoHistoryToken, event.completionChar)
          return false
        }
        return true
      }

    })
  }

  /**
   * Records the hotspot replacement inside an accumulating session and returns the built patch.
   * Exceptions from the edit are only logged, so a patch is still built and returned. It must not
   * run under another active patch.
   */
  internal fun recordLookupSelectionPatch(project: Project, editor: Editor, lookupString: String): RdPatch {
    val session = project.getFrontendProjectSession().appSession
    val engine = session.getEngine()
    val description = "RiderBackendLookupCreateItemHandler::recordLookupSelectionPatch"
    engine.softAssertThereIsNoActivePatch("recordChanges must no be called under another patch, because it leads to recording and" +
                                          "  sending the same patch multiple times")
    // Captured before opening the session, so the finally block force-closes only sessions left
    // open by this call.
    val alreadyOpened = engine.hasActivePatch
    try {
      engine.openAccumulatingSession(false, description).use { token ->
        runCatching {
          token.session.changeScope {
            replaceCurrentHotspotText(project, editor, lookupString)
          }
        }.getOrLogException(logger)
        return token.session.buildPatchAndClear()
      }
    }
    finally {
      // Leftover sessions are reported as an error, then closed one by one until the engine has no
      // active patch.
      if (!alreadyOpened && engine.hasActivePatch) {
        Logger.getInstance(PatchEngine::class.java).error(
          "There are unclosed accumulating sessions after recordChanges. Close them forcibly")
        while (engine.hasActivePatch) {
          engine.closeCurrentSession("Wrong dispose ordering: $description")
        }
      }
    }
  }

  /**
   * Runs inside a write command action. For a selection from 10 to 14 and the lookup string
   * "item", offsets 10 to 14 are replaced, the caret moves to 10 + 4 = 14, and the selection is
   * cleared.
   */
  private fun replaceCurrentHotspotText(project: Project, editor: Editor, lookupString: String) {
    WriteCommandAction.writeCommandAction(project).run<RuntimeException> {
      val hotspotRange = getCurrentHotspotRange(editor)
      editor.document.replaceString(hotspotRange.startOffset, hotspotRange.endOffset, lookupString)
      val suggestedCaretOffset = hotspotRange.startOffset + lookupString.length
      editor.caretModel.moveToOffset(suggestedCaretOffset)
      editor.selectionModel.removeSelection()
    }
  }

  /**
   * Uses the selection when there is one; otherwise returns an empty range at the caret, so the
   * replacement becomes a plain insertion.
   */
  private fun getCurrentHotspotRange(editor: Editor) : TextRange {
    if (editor.selectionModel.hasSelection()) {
      return TextRange(editor.selectionModel.selectionStart, editor.selectionModel.selectionEnd)
    }
    val currentCaretOffset = editor.caretModel.offset
    return TextRange(currentCaretOffset, currentCaretOffset)
  }

  /**
   * Completion data is built only when an item is given. The text control id is asserted non-null.
   * The action continuation, when a holder exists, awaits the submitted request, so the running
   * action finishes only after the backend answers.
   */
  internal fun submitLiveTemplateCompletionRequest(project: Project, editor: Editor, completionItem: CompletionItem?,
                                                   selectedPatch: RdPatch?,
                                                   resetUndoHistoryToken: ResetUndoHistoryToken?,
                                                   completionChar: Char) {
    val data = if (completionItem != null) ItemCompletionData(completionItem, completionChar) else null
    val session = project.getFrontendProjectSession().appSession
    with (FrontendAsyncRequestExecutor.getInstance(session)) {
      val request = session.createRiderLiveTemplateItemCompletionRequest(data, selectedPatch, editor.getTextControlId()!!, resetUndoHistoryToken)
      submitRequest(request)
      getActionContinuationHolder()?.setContinuation(object : ActionContinuation {
        override suspend fun await() {
          request.await()
        }
      })
    }
  }

  /**
   * Marks each item for direct insertion through the user-data flag at construction.
   */
  class LiveTemplateLookupItem(completionItem: CompletionItem, sessionLifetime: Lifetime)
    : ProtocolLookupItemBase(completionItem, sessionLifetime) {
    init {
      putUserData(CodeCompletionHandlerBase.DIRECT_INSERTION, true)
    }
  }
}
