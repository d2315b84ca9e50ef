// Stand-in for the IDE platform (host): the parsed files of the project. A file's type, found by
// its name, gives its language; the language's parser definition (plugin.xml's
// `lang.parserDefinition`) makes the file's root. The host does not parse further here.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** What a parsed file is made from: a file of the disk, read in one language. */
interface FileViewProvider {
    val manager: PsiManager
    val virtualFile: VirtualFile
    val baseLanguage: Language
    val contents: CharSequence
    val document: Document? get() = FileDocumentManager.getInstance().getDocument(virtualFile)
}

class SingleRootFileViewProvider(override val manager: PsiManager, override val virtualFile: VirtualFile, override val baseLanguage: Language) : FileViewProvider {
    override val contents: CharSequence get() = String(virtualFile.contentsToByteArray(), Charsets.UTF_8)
}

@Service(Service.Level.PROJECT)
class PsiManager(val project: Project) {
    /** The root of [file] parsed; null for a file of no language with a parser definition. */
    fun findFile(file: VirtualFile): PsiFile? {
        val language = (FileTypeManager.getInstance().getFileTypeByFileName(file.name) as? LanguageFileType)?.language ?: return null
        val definition = LanguageParserDefinitions.INSTANCE.forLanguage(language) ?: return null
        return definition.createFile(SingleRootFileViewProvider(this, file, language))
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): PsiManager = project.service()
    }
}
