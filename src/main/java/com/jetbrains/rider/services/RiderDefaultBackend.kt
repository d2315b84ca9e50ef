/*
 * Connects the IntelliJ frontend of a project to its backend over the project's protocol, and
 * decides for each feature which side handles it. The constructor touches the project's solution
 * before the base class runs and reads the actions model from the protocol. It then queues the
 * registration of delegated action ids on the application's event queue, along with a listener
 * that republishes connection changes on the project message bus. Action call strategies,
 * completion, auto-import and auto-popup choices are looked up in per-language support extensions,
 * with a fixed fallback when none applies. The companion holds the two-way table between frontend
 * and backend action ids.
 */
package com.jetbrains.rider.services

import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.application
import com.intellij.util.containers.reverse
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.ide.model.ActionsModel
import com.jetbrains.rd.ide.model.actionsModel
import com.jetbrains.rd.ide.model.CompletionPresentationModel
import com.jetbrains.rd.ide.model.EffectStyle
import com.jetbrains.rd.ide.model.FontStyle
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rdclient.actions.ActionCallStrategy
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.services.IdeBackendListener
import com.jetbrains.rider.actions.RiderActionCallStrategy
import com.jetbrains.rider.actions.RiderActionSupportPolicy
import com.jetbrains.rider.actions.RiderActionsOverrider
import com.jetbrains.rider.actions.RiderActionsSupport
import com.jetbrains.rider.completion.AutoPopupBackendSupportPolicy
import com.jetbrains.rider.completion.AutoPopupFrontendSupportPolicy
import com.jetbrains.rider.completion.ClientCompletionSupport
import com.jetbrains.rider.intentions.RiderAutoPopupSupport
import com.jetbrains.rider.editorActions.FrontendTypedHandler
import com.jetbrains.rider.editorActions.RiderTypedHandlersSupport
import com.jetbrains.rider.editors.startOffset
import com.jetbrains.rider.intentions.AutoImportSupportPolicy
import com.jetbrains.rider.intentions.RiderAutoImportSupport
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.VfsBackendRequester
import com.jetbrains.rider.protocol.protocolHost
import com.jetbrains.rider.util.idea.syncFromBackend

class RiderDefaultBackend(project: Project) : IdeBackend(
  // make sure the solution is initialized before the base backend
  project.also { it.solution }
), VfsBackendRequester {
  companion object {
    /**
     * The cast throws ClassCastException if the backend registered for the project is some other
     * IdeBackend subclass.
     */
    fun getInstance(project: Project): RiderDefaultBackend = IdeBackend.getInstance(project) as RiderDefaultBackend

    /**
     * Keys are frontend action ids and values are backend ids. Both HighlightUsagesInFile and
     * FindUsagesInFile map to HighlightUsages, so the table is not one-to-one.
     */
    val ideaToResharperActionsMap : Map<String, String>  = mapOf(
      "RenameElement" to "Rename",
      "IntroduceVariable" to "IntroVariable",
      "Refactorings.QuickListPopupAction" to "RefactorThis",
      "Inline" to "InlineVariable",
      "MembersPullUp" to "PullUp",
      "MemberPushDown" to "PushDown",
      "CopyElement" to "CopyType",
      "CommentByBlockComment" to "BlockComment",
      "CommentByLineComment" to "RiderLineComment",
      "DelegateMethods" to "Generate.Delegating",
      "ImplementMethods" to "Generate.Implementations",
      "OverrideMethods" to "Generate.Overrides",
      "EditorMatchBrace" to "GotoBrace",
      "GotoRelated" to "GotoRelatedFiles",
      "GotoSuperMethod" to "GotoBase",
      "GotoImplementation" to "GotoInheritors",
      "HighlightUsagesInFile" to "HighlightUsages",
      "FindUsagesInFile" to "HighlightUsages",
      "InsertLiveTemplate" to "LiveTemplates.Insert",
      "MethodDown" to "GotoNextMember",
      "MethodUp" to "GotoPrevMember",
      "OptimizeImports" to "RiderOptimizeImports",
      "ExtractDelegate" to "ExtractClass",
      "ReformatCode" to "RiderReformatCode",
      "AutoIndentLines" to "RiderAutoIndentLines",
      "ParameterInfo" to "ParameterInfo.Show",
      "CopyReference" to "CopyFqn",
      "EditorDeleteToWordStart" to "TextControl.WordDeleteToStart",
      "EditorDeleteToWordEnd" to "TextControl.WordDeleteToEnd",
      "SurroundWithLiveTemplate" to "SurroundWith",
      "EditorCompleteStatement" to "CompleteStatement",
      "TypeHierarchy" to "Rider.TypeHierarchy.Browse",
      "QuickJavaDoc" to "ModernQuickDoc",
      "EditorCodeBlockStart" to "GotoCodeBlockStart",
      "EditorCodeBlockEnd" to "GotoCodeBlockEnd",
      "EditorCodeBlockStartWithSelection" to "GotoCodeBlockStartWithSelection",
      "EditorCodeBlockEndWithSelection" to "GotoCodeBlockEndWithSelection",
      "MoveStatementDown" to "MoveDown",
      "MoveStatementUp" to "MoveUp",
      "EditorEscape" to "Escape",
      "EditorSelectWord" to "ExtendSelection",
      "EditorUnSelectWord" to "ShrinkSelection",
      "EditorDelete" to "TextControl.Delete",
      "EditorEnter" to "TextControl.Enter",
      "EditorTab" to "TextControl.Tab",
      "EditorIndentSelection" to "IncreaseLineIndent",
      "EmacsStyleIndent" to "Reindent",
      "EditorUnindentSelection" to "TextControl.TabLeft",
      "EditorBackSpace" to "TextControl.Backspace",
      "EditorLeft" to "TextControl.Left",
      "EditorRight" to "TextControl.Right",
      "FileStructurePopup" to "GotoFileMember",
      "EditorPaste" to "TextControl.Paste",
      "EditorCopy" to "TextControl.Copy",
      "EditorCut" to "TextControl.Cut",
      "MoveElementLeft" to "MoveLeft",
      "MoveElementRight" to "MoveRight",
      "ShowSettingsAndFindUsages" to "FindUsagesAdvanced",
      "RiderBackendAction-EncapsulateField" to "EncapsulateField"
    )

    /**
     * Built once from the table above. Because two keys share the value HighlightUsages, the
     * reversed map can keep only one frontend id for it.
     */
    val resharperToIdeaActionsMap : Map<String, String> = ideaToResharperActionsMap.reverse()
  }

  override val kind: String = "R#"

  // Read from the project on every access rather than cached, so it always reflects the project's
  // current solution.
  override val solution: Solution
    get() {
      return project.solution
    }

  // Resolved through the project's protocol host on each access.
  override val protocol: IProtocol
    get() = project.protocolHost.protocol

  // Read once during construction, so the protocol host must already be available when this
  // backend is created.
  val actionsModel: ActionsModel = protocol.actionsModel

  init {
    // Runs after the actionsModel initializer above, because Kotlin executes property initializers
    // and init blocks in declaration order.
    overrideActions()
  }

  private fun overrideActions() {
    // Deferred to the event queue, so the registration and the listener run only after
    // construction has finished and this object is complete.
    ApplicationManager.getApplication().invokeLater {
      // The delegatedActionIds getter builds a fresh list, which is handed over here.
      RiderActionsOverrider.getInstance().backendCreated(this, delegatedActionIds)

      // notify listeners whenever the backend connection state changes
      protocol.wire.connected.advise(serviceLifetime) { isConnected ->
        project.messageBus.syncPublisher(IdeBackendListener.TOPIC).isConnectedChanged(this, isConnected)
      }
    }
  }

  // Frontend action ids whose handling is delegated to the backend. The list is rebuilt on every
  // read.
  override val delegatedActionIds: Collection<String>
    get() = listOf(
      "ReformatCode",
      "OptimizeImports",
      "AutoIndentLines",

      IdeActions.ACTION_GOTO_DECLARATION,
      IdeActions.ACTION_GOTO_TYPE_DECLARATION,
      "GotoRelated",
      "GotoSuperMethod",
      IdeActions.ACTION_GOTO_IMPLEMENTATION,
      "MethodDown",
      "MethodUp",

      "DelegateMethods",
      "ImplementMethods",
      "OverrideMethods",

      "Generate",

      "SurroundWith",
      "SurroundWithLiveTemplate",
      IdeActions.ACTION_FIND_USAGES,
      "EditorCompleteStatement",
      "EditorMatchBrace",
      "QuickJavaDoc",
      "ParameterInfo",

      "CommentByBlockComment",
      "CommentByLineComment",

      IdeActions.ACTION_RENAME,
      "IntroduceVariable",
      "Refactorings.QuickListPopupAction",
      "Inline",
      "ChangeSignature",
      "ExtractSuperclass",
      "ExtractInterface",
      "ExtractClass",
      "MembersPullUp",
      "MemberPushDown",
      "ExtractMethod",
      "IntroduceField",
      "IntroduceParameter",
      IdeActions.ACTION_INTRODUCE_VARIABLE,
      "SafeDelete",
      "Move",
      "CopyElement",

      "HighlightUsagesInFile",
      "FindUsagesInFile",
      "TypeHierarchy",
      "CopyReference",
      "ShowUsages",


      "ContextHelp",

      "MoveElementLeft",
      "MoveElementRight",
      "RearrangeCode",

      "ShowSettingsAndFindUsages"
    )

  // Runs under a read action because it inspects PSI. The first support extension for the
  // element's language (or any language) whose isAvailable returns exactly true supplies the
  // strategy. A null result counts as unavailable.
  override fun getActionCallStrategy(psiElement: PsiElement, backendActionId: String) : ActionCallStrategy {
    val availablePolicy = application.runReadAction<RiderActionSupportPolicy?>(Computable {
      // An element with no containing file gets no policy, which leads to FrontendOnly below.
      if (psiElement.containingFile == null) return@Computable null
      val language = PsiUtilCore.findLanguageFromElement(psiElement)
      RiderActionsSupport.extensions.allForLanguageOrAny(language).firstOrNull{it.isAvailable(psiElement, backendActionId) == true}
    })
    // A null policy, or a null strategy from it, falls to the else branch. For example, when no
    // extension accepts the action, the result is FrontendOnly.
    return when(availablePolicy?.getCallStrategy(psiElement, backendActionId)) {
      RiderActionCallStrategy.BACKEND_ONLY -> ActionCallStrategy.BackendOnly
      RiderActionCallStrategy.BACKEND_FIRST -> ActionCallStrategy.BackendFirst
      RiderActionCallStrategy.FRONTEND_FIRST -> ActionCallStrategy.FrontendFirst
      else -> ActionCallStrategy.FrontendOnly
    }
  }

  // Returns false when the editor's document has no PSI file. Otherwise it asks the completion
  // support using the editor's start offset.
  override fun isCompletionEnabled(editor: Editor): Boolean {
    val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return false
    return ClientCompletionSupport.getInstance().backendCompletionEnabled(psiFile, editor.startOffset)
  }

  // Auto-import goes to the backend only when the file's policy is exactly BACKEND; every other
  // policy, and a missing PSI file, gives false.
  override fun isAutoImportEnabled(editor: Editor): Boolean {
    val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return false
    return RiderAutoImportSupport.getPolicy(psiFile) == AutoImportSupportPolicy.BACKEND
  }

  // Without an explicit offset, the current caret offset is used.
  fun getTypedHandler(editor: Editor, offset: Int = editor.caretModel.offset): FrontendTypedHandler? {
    return RiderTypedHandlersSupport.getTypeHandler(editor, offset)
  }

  // Blocks on the backend call through syncFromBackend, bounded by sessionLifetime. The result may
  // be null.
  override fun <TData, TResult : Any?> callSynchronously(endpoint: IRdCall<TData, TResult>, data: TData, sessionLifetime: Lifetime): TResult? {
    return endpoint.syncFromBackend(data, this, sessionLifetime)
  }

  // Languages without a registered auto-popup support fall back to the generic IntelliJ behaviour.
  fun getAutoPopupFrontendSupportPolicy(language: Language): AutoPopupFrontendSupportPolicy {
    return RiderAutoPopupSupport.forLanguage(language)?.frontendPolicy ?: AutoPopupFrontendSupportPolicy.GENERIC_IJ
  }

  // Languages without a registered auto-popup support ignore the backend.
  fun getAutoPopupBackendSupportPolicy(language: Language): AutoPopupBackendSupportPolicy {
    return RiderAutoPopupSupport.forLanguage(language)?.backendPolicy ?: AutoPopupBackendSupportPolicy.IGNORE_BACKEND
  }

  override fun isEscapeAvailable(): Boolean {
    // Returns false unless the backend's escape availability currently holds true.
    return actionsModel.escapeAvailability.hasTrueValue
  }

  override fun useIdeaAltEnterMenu(): Boolean {
    // Always false, so IntelliJ's own Alt+Enter menu is never used here.
    return false
  }

  // Requires at least one part, because parts[0] throws on an empty list. The first part becomes
  // the item text. If any part is bold or struck out, the rest are joined into the item text;
  // otherwise they are appended as grey tail text.
  override fun renderCompletionItemDisplayName(displayName: CompletionPresentationModel,
                                               presentation: LookupElementPresentation) {
    var firstSpan = displayName.parts[0]
    presentation.itemText = firstSpan.text
    // Checks every part, the first included, so styling on the first span alone also makes the
    // remaining parts join the item text.
    val hasBoldOrStrikeout = displayName.parts.any { it.fontStyle == FontStyle.Bold || it.fontStyle == FontStyle.Strikeout || it.effectStyle == EffectStyle.StrikeOut }

    for (currentSpan in displayName.parts.drop(1)) {
      val fontStyle = currentSpan.fontStyle
      // A bold or struck-out span makes the joined text bold or struck out, e.g. parts ["Foo",
      // "(bold)Bar", "Baz"] end as "FooBarBaz" in bold.
      if (hasBoldOrStrikeout) {
        presentation.itemText += currentSpan.text
        // The flags accumulate with OR, so once any span sets them, later plain spans cannot clear
        // them.
        presentation.isStrikeout = presentation.isStrikeout || currentSpan.effectStyle == EffectStyle.StrikeOut || fontStyle == FontStyle.Strikeout
        presentation.isItemTextBold = presentation.isItemTextBold || fontStyle == FontStyle.Bold
      } else presentation.appendTailText(currentSpan.text, true)
    }

    // The loop skips the first span, so a struck-out first span marks the item struck out here.
    if (firstSpan.effectStyle == EffectStyle.StrikeOut || firstSpan.fontStyle == FontStyle.Strikeout)
      presentation.isStrikeout = true

    // The loop skips the first span, so a bold first span marks the item bold here.
    if (displayName.parts.get(0).fontStyle == FontStyle.Bold)
      presentation.isItemTextBold = true

  }
}
