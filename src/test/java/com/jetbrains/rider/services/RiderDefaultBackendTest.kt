/*
 * Checks RiderDefaultBackend, the project's IdeBackend, through its public answers: its kind and
 * action-name maps, the log line and message-bus event around its connection, and the per-language
 * policies it reads from extension points. It also covers synchronous protocol calls bounded by a
 * lifetime, and how completion spans become a lookup presentation. The register helper adds an
 * extension for BackendLanguage only and ties it to testDisposable, so each test's registrations
 * end with the test, and FrontendLanguage shows what a language without registrations gets.
 */
package com.jetbrains.rider.services

import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.ide.plugins.StandInHost
import com.intellij.lang.Language
import com.intellij.lang.LanguageExtensionPoint
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.jetbrains.rd.framework.InProcessWire
import com.jetbrains.rd.ide.model.CompletionPresentationModel
import com.jetbrains.rd.ide.model.CompletionPresentationSpan
import com.jetbrains.rd.ide.model.EffectStyle
import com.jetbrains.rd.ide.model.FontStyle
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.actionsModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.actions.ActionCallStrategy
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.services.IdeBackendListener
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.actions.RiderActionCallStrategy
import com.jetbrains.rider.actions.RiderActionSupportPolicy
import com.jetbrains.rider.completion.AutoPopupBackendSupportPolicy
import com.jetbrains.rider.completion.AutoPopupFrontendSupportPolicy
import com.jetbrains.rider.editorActions.FrontendTypedHandler
import com.jetbrains.rider.intentions.AutoImportSupportPolicy
import com.jetbrains.rider.intentions.RiderAutoImportSupport
import com.jetbrains.rider.intentions.RiderAutoPopupSupport
import com.jetbrains.rider.model.GetSizeOfArgs
import com.jetbrains.rider.model.cppDebuggerModel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

object BackendLanguage : Language("BackendLang")
object FrontendLanguage : Language("FrontendLang")

class RiderDefaultBackendTest : HostFixture() {
    /**
     * A getter, so each access asks the project again; the cast fails the test if the project's
     * backend is of another type.
     */
    private val backend get() = IdeBackend.getInstance(project) as RiderDefaultBackend

    private fun <T : Any> register(point: String, extension: T) =
        ExtensionPointName<LanguageExtensionPoint<T>>(point).registerExtension(LanguageExtensionPoint(BackendLanguage.id, extension), testDisposable)

    /**
     * The text does not matter; only the file's language decides what the backend answers for the
     * editor.
     */
    private fun editorFor(language: Language) = PsiFileFactory.getInstance(project).createFileFromText("a.txt", language, "class A {}").let { file ->
        EditorFactory.getInstance().createEditor(PsiDocumentManager.getInstance(project).getDocument(file)!!, project)
    }

    @Test
    fun isTheProjectsBackendWithItsKindAndActionMaps() {
        assertSame(backend, RiderDefaultBackend.getInstance(project))
        // The maps translate action ids in each direction: RenameElement goes to Rename, and
        // HighlightUsages comes back as FindUsagesInFile.
        assertEquals("R#", backend.kind)
        assertEquals("Rename", RiderDefaultBackend.ideaToResharperActionsMap["RenameElement"])
        assertEquals("FindUsagesInFile", RiderDefaultBackend.resharperToIdeaActionsMap["HighlightUsages"])
    }

    @Test
    fun handsItsDelegatedActionsOverAndReportsConnectionChanges() {
        // Flushes queued event-thread work so the delegation log line is written before it is
        // searched.
        flushEventThread()
        val count = backend.delegatedActionIds.size
        // The count in the log line has to match delegatedActionIds.
        assertTrue(Logger.lines.contains("INFO [RiderActionsOverrider] $count actions delegated to backend R# of ${project.name}"))

        val changes = mutableListOf<Boolean>()
        project.messageBus.connect(testDisposable).subscribe(IdeBackendListener.TOPIC, object : IdeBackendListener {
            override fun isConnectedChanged(backend: IdeBackend, isConnected: Boolean) { changes.add(isConnected) }
        })
        (backend.protocol.wire as InProcessWire).disconnect()
        assertEquals(listOf(false), changes)
    }

    @Test
    fun asksTheLanguagePolicyWhereAnActionRuns() {
        // The policy allows every action except Unsupported and always asks for the backend first.
        register("com.jetbrains.rider.actionSupportPolicy", object : RiderActionSupportPolicy {
            override fun isAvailable(psiElement: PsiElement, backendActionId: String) = backendActionId != "Unsupported"
            override fun getCallStrategy(psiElement: PsiElement, backendActionId: String) = RiderActionCallStrategy.BACKEND_FIRST
        })
        val backendFile = PsiFileFactory.getInstance(project).createFileFromText("a.cs", BackendLanguage, "")
        val otherFile = PsiFileFactory.getInstance(project).createFileFromText("a.txt", FrontendLanguage, "")
        // BACKEND_FIRST maps to BackendFirst; an action the policy refuses, or a file in a
        // language with no policy, falls back to FrontendOnly.
        assertEquals(ActionCallStrategy.BackendFirst, backend.getActionCallStrategy(backendFile, "Rename"))
        assertEquals(ActionCallStrategy.FrontendOnly, backend.getActionCallStrategy(backendFile, "Unsupported"))
        assertEquals(ActionCallStrategy.FrontendOnly, backend.getActionCallStrategy(otherFile, "Rename"))
    }

    @Test
    fun decidesPerEditorFromTheLanguagesSupport() {
        // The two policy getters asked about FrontendLanguage below still return these values,
        // unlike the per-editor checks, which follow the editor's language.
        register("com.jetbrains.rider.autoPopupSupport", object : RiderAutoPopupSupport {
            override val frontendPolicy = AutoPopupFrontendSupportPolicy.GENERIC_IJ
            override val backendPolicy = AutoPopupBackendSupportPolicy.IGNORE_BACKEND
        })
        register("com.jetbrains.rider.autoImportSupport", object : RiderAutoImportSupport {
            override val policy = AutoImportSupportPolicy.BACKEND
        })
        val handler = object : FrontendTypedHandler {}
        register("com.jetbrains.rider.frontendTypedHandler", handler)

        val backendEditor = editorFor(BackendLanguage)
        val otherEditor = editorFor(FrontendLanguage)
        // Completion and auto-import are on only for the editor whose language has registrations;
        // the typed handler returned is the registered object itself, and null for the other
        // editor.
        assertTrue(backend.isCompletionEnabled(backendEditor))
        assertFalse(backend.isCompletionEnabled(otherEditor))
        assertTrue(backend.isAutoImportEnabled(backendEditor))
        assertFalse(backend.isAutoImportEnabled(otherEditor))
        assertSame(handler, backend.getTypedHandler(backendEditor))
        assertNull(backend.getTypedHandler(otherEditor))
        assertEquals(AutoPopupFrontendSupportPolicy.GENERIC_IJ, backend.getAutoPopupFrontendSupportPolicy(FrontendLanguage))
        assertEquals(AutoPopupBackendSupportPolicy.IGNORE_BACKEND, backend.getAutoPopupBackendSupportPolicy(FrontendLanguage))

        // Escape availability is expected to follow the backend protocol's escapeAvailability
        // property, read at the time of each call.
        assertFalse(backend.isEscapeAvailable())
        StandInHost.backend(project).backendProtocol.actionsModel.escapeAvailability.set(true)
        assertTrue(backend.isEscapeAvailable())
    }

    @Test
    fun callsTheBackendSynchronouslyWhileTheSessionLives() {
        val getSizeOf = backend.solution.cppDebuggerModel.getSizeOf
        // With a live lifetime the call returns the backend's answer, 4 for int here; a lifetime
        // that has already ended gives null.
        assertEquals(4, backend.callSynchronously(getSizeOf, GetSizeOfArgs(RdDocumentId(1), 0, "int", "i"), Lifetime.Eternal))
        val ended = Lifetime.define().also { it.terminate() }
        assertNull(backend.callSynchronously(getSizeOf, GetSizeOfArgs(RdDocumentId(1), 0, "int", "i"), ended))
    }

    /**
     * Renders into a new presentation and returns it, so the tests read the fields the backend
     * set.
     */
    private fun render(vararg spans: CompletionPresentationSpan) =
        LookupElementPresentation().also { backend.renderCompletionItemDisplayName(CompletionPresentationModel(spans.toList()), it) }

    /**
     * Spans default to the regular font with no effect.
     */
    private fun span(text: String, font: FontStyle = FontStyle.Regular, effect: EffectStyle = EffectStyle.None) = CompletionPresentationSpan(text, font, effect)

    @Test
    fun rendersACompletionItemFromItsSpans() {
        // With no styled span, the first span becomes the item text and the second the tail: Foo
        // and (int).
        val plain = render(span("Foo"), span("(int)"))
        assertEquals("Foo", plain.itemText)
        assertEquals("(int)", plain.tailText)

        // A bold span, in the middle or first, joins all spans into one bold item text, so Foo,
        // Bar and Baz give FooBarBaz; bold alone sets no strikeout.
        val bold = render(span("Foo"), span("Bar", FontStyle.Bold), span("Baz"))
        assertEquals("FooBarBaz", bold.itemText)
        assertTrue(bold.isItemTextBold)
        assertFalse(bold.isStrikeout)
        val boldFirst = render(span("Foo", FontStyle.Bold), span("Bar"))
        assertEquals("FooBar", boldFirst.itemText)
        assertTrue(boldFirst.isItemTextBold)

        // A strikeout font on one span strikes the whole item, and the text is again joined:
        // OldApi().
        val struck = render(span("Old"), span("Api", FontStyle.Strikeout), span("()"))
        assertEquals("OldApi()", struck.itemText)
        assertTrue(struck.isStrikeout)

        // The StrikeOut effect counts like the strikeout font, and a single bold span is enough to
        // make the item bold.
        assertTrue(render(span("Gone", effect = EffectStyle.StrikeOut), span("()")).isStrikeout)
        assertTrue(render(span("Only", FontStyle.Bold)).isItemTextBold)
    }
}
