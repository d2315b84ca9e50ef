// Stand-in for the IDE platform (host): the completion lookup: its items, the arranger that picks
// the visible ones, its events and listeners, and the manager that creates one per editor.
package com.intellij.codeInsight.lookup

import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import java.util.function.Predicate
import javax.swing.JComponent

/** One item of a lookup. */
abstract class LookupElement : UserDataHolderBase() {
    abstract val lookupString: String

    open val allLookupStrings: Set<String> get() = setOf(lookupString)

    open fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = lookupString
    }

    override fun toString() = lookupString
}

/** An item that wraps another and may change how it is shown or inserted. */
open class LookupElementDecorator<T : LookupElement>(val delegate: T) : LookupElement() {
    override val lookupString: String get() = delegate.lookupString
    override val allLookupStrings: Set<String> get() = delegate.allLookupStrings
    override fun renderElement(presentation: LookupElementPresentation) = delegate.renderElement(presentation)
}

interface Lookup {
    val editor: Editor

    /** Whether the lookup takes Enter and the arrows; an unfocused one leaves them to the editor. */
    val isFocused: Boolean

    /** The items shown, in order. */
    val items: List<LookupElement>

    val currentItem: LookupElement?
}

interface LookupEx : Lookup

enum class LookupFocusDegree { FOCUSED, SEMI_FOCUSED, UNFOCUSED }

class LookupEvent(val lookup: Lookup, val item: LookupElement?, val completionChar: Char)

interface LookupListener {
    /** False keeps the lookup from inserting the item itself. */
    fun beforeItemSelected(event: LookupEvent): Boolean = true

    fun itemSelected(event: LookupEvent) {}

    fun lookupCanceled(event: LookupEvent) {}
}

/** Picks and orders the items a lookup shows. */
abstract class LookupArranger {
    /** An item must pass this as well as its prefix matcher to be shown. */
    var additionalMatcher: Predicate<LookupElement> = Predicate { true }

    open fun arrange(matching: List<LookupElement>): List<LookupElement> = matching

    /** Keeps the items in the order they were added. */
    class DefaultArranger : LookupArranger()
}

/** Puts its own component in place of the advertiser at the bottom of a lookup's popup. */
interface LookupBottomPanelAdvertiserCustomizer {
    /** The component to show instead of [advertiserComponent]; null leaves the advertiser. */
    fun createAdvertiserComponent(lookup: Lookup, advertiserComponent: JComponent): JComponent?

    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName<LookupBottomPanelAdvertiserCustomizer>("com.intellij.lookup.bottomPanelAdvertiserCustomizer")
    }
}

@Service(Service.Level.PROJECT)
class LookupManager(private val project: Project) {
    @Volatile
    var activeLookup: LookupEx? = null
        private set

    /** A new lookup in [editor], not shown yet; the one open before it is closed. */
    fun createLookup(editor: Editor, items: Array<LookupElement>, prefix: String, arranger: LookupArranger): LookupEx {
        activeLookup?.let { (it as? LookupImpl)?.hideLookup(true) }
        val lookup = LookupImpl(project, editor, arranger, prefix)
        items.forEach { lookup.addItem(it, com.intellij.codeInsight.completion.impl.CamelHumpMatcher(prefix)) }
        activeLookup = lookup
        Disposer.register(lookup, Disposable { if (activeLookup === lookup) activeLookup = null })
        return lookup
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): LookupManager = project.service()
    }
}
