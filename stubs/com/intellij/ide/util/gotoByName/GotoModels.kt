// Stand-in for the IDE platform (host): goto-by-name models, filtered by language; the symbol
// model lives until its parent is disposed.
package com.intellij.ide.util.gotoByName

import com.intellij.lang.Language
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer

/** A language as a goto filter names it. */
data class LanguageRef(val id: String, val displayName: String) {
    companion object {
        fun forLanguage(language: Language) = LanguageRef(language.id, language.displayName)
    }
}

abstract class FilteringGotoByModel<T>(val project: Project) : Disposable {
    /** The filter values the user turned off. */
    val excluded = mutableSetOf<T>()

    @Volatile
    var isDisposed = false
        private set

    override fun dispose() {
        isDisposed = true
    }
}

class GotoSymbolModel2(project: Project, parentDisposable: Disposable) : FilteringGotoByModel<LanguageRef>(project) {
    init {
        Disposer.register(parentDisposable, this)
    }
}
