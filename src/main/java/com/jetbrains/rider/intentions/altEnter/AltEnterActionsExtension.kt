package com.jetbrains.rider.intentions.altEnter

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/** A source of Alt+Enter menu items: it gives a menu model for the caret of an editor, or none. */
interface AltEnterActionsExtension {
    fun createBulbMenuModelFactory(project: Project, editor: EditorEx, file: PsiFile): BulbMenuModelFactory?

    companion object {
        val EP_NAME = ExtensionPointName<AltEnterActionsExtension>("com.jetbrains.rider.altEnterActionsExtension")

        /** The menu models every registered source gives for the caret of [editor]. */
        fun getBulbMenuModelFactoriesFor(project: Project, editor: EditorEx, file: PsiFile): List<BulbMenuModelFactory> =
            EP_NAME.extensionList.mapNotNull { it.createBulbMenuModelFactory(project, editor, file) }
    }
}
