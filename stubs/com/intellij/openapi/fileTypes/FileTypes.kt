// Stand-in for the IDE platform (host): file types, found by file name from plugin.xml's
// `fileType` entries (name, implementationClass, language, fileNames, extensions), and the syntax
// highlighters that color a file's tokens.
package com.intellij.openapi.fileTypes

import com.intellij.ide.plugins.StandInHost
import com.intellij.ide.plugins.instantiate
import com.intellij.lang.Language
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.lexer.Lexer
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.psi.tree.IElementType
import javax.swing.Icon

abstract class LanguageFileType protected constructor(val language: Language) : FileType

@Service
class FileTypeManager {
    private class Registered(val fileType: FileType, val fileNames: Set<String>, val extensions: Set<String>)

    private val registered: List<Registered> by lazy {
        StandInHost.declaredExtensions("com.intellij.fileType").map { extension ->
            val attributes = extension.attributes
            fun list(name: String) = attributes[name].orEmpty().split(';').filter { it.isNotEmpty() }.toSet()
            Registered(instantiate(Class.forName(attributes.getValue("implementationClass"))) as FileType, list("fileNames"), list("extensions"))
        }
    }

    /** The type of a file named [fileName]; null when no type claims it. */
    fun getFileTypeByFileName(fileName: String): FileType? =
        registered.firstOrNull { fileName in it.fileNames || fileName.substringAfterLast('.', "") in it.extensions }?.fileType

    /** The type of files with [extension] (no dot); the unknown type when no type claims it. */
    fun getFileTypeByExtension(extension: String): FileType =
        registered.firstOrNull { extension in it.extensions }?.fileType ?: StandardFileTypes.byExtension(extension)

    companion object {
        @JvmStatic
        fun getInstance(): FileTypeManager = service()
    }
}

interface SyntaxHighlighter {
    fun getHighlightingLexer(): Lexer

    /** The keys whose colors a token of [tokenType] is shown in, the last one on top. */
    fun getTokenHighlights(tokenType: IElementType): Array<TextAttributesKey>
}

abstract class SyntaxHighlighterBase : SyntaxHighlighter {
    companion object {
        @JvmStatic
        fun pack(key: TextAttributesKey?): Array<TextAttributesKey> = if (key == null) emptyArray() else arrayOf(key)
    }
}
