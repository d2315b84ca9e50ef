/*
 * Defines a frontend action that, for every editor open in the project's app session, records two
 * batches of changes on the patch engine whose net effect on caret and text is nothing. The first
 * batch steps the caret forward one character and back. The second replaces the first two
 * characters and then restores them, inside a command and a write action.
 */
package com.jetbrains.rider.requests

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.TextRange
import com.jetbrains.rd.platform.util.getApplication
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.patches.FrontendPatchEngineHost
import com.jetbrains.rider.settings.RdClientDotnetBundle

/**
 * Implements DumbAware, so the action stays available while indexing runs.
 */
class BreakPatchEngineAction : AnAction(RdClientDotnetBundle.message("action.break.patch.engine.text")), DumbAware {

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val session = project.frontendProjectSession.appSession
    val patchEngineHost = FrontendPatchEngineHost.getInstance(session)
    val editorHost = FrontendTextControlHost.getInstance(session)
    for (editor in editorHost.editors) {
      with(patchEngineHost.engine) {
        recordChanges("BreakCaretSync") {
          val oldOffset = editor.caretModel.offset
          // Clamped to the text length, so a caret already at the end "moves" to the same offset
          // and the batch changes nothing visible.
          val newOffset = minOf(oldOffset + 1, editor.document.textLength)
          editor.caretModel.moveToOffset(newOffset)
          editor.caretModel.moveToOffset(oldOffset)
        }
      }
      val document = editor.document
      with(patchEngineHost.engine) {
        recordChanges("BreakDocumentSync") {
          // Captured before the edit so it can be restored afterwards; for a one-character
          // document this is just that character, but the edit below is then skipped.
          val first2Chars = document.getText(TextRange(0, minOf(2, document.textLength)))
          CommandProcessor.getInstance().executeCommand(project, {
            getApplication().runWriteAction(Runnable {
              // Documents shorter than two characters are left untouched, though the batch is
              // still recorded.
              if (document.textLength >= 2) {
                document.replaceString(0, 2, "bla")
                // After the first replacement the text is at least three long, so this always
                // replaces exactly "bla", e.g. "abc" becomes "blac" and then "abc" again.
                document.replaceString(0, minOf(3, document.textLength), first2Chars)
              }
            })
          }, "BreakSynchronizationCommand", null)
        }
      }
    }
  }
}
