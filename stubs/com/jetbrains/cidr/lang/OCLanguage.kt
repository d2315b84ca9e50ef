// Stand-in for the C/C++ platform (host): the C/C++ language and the kinds of source it holds.
package com.jetbrains.cidr.lang

import com.intellij.lang.Language

object OCLanguage : Language("C/C++")

interface OCLanguageKind

enum class CLanguageKind : OCLanguageKind {
    C, CPP, OBJ_C, OBJ_CPP;

    companion object {
        /** The kind a source file's extension tells; null for a file that is no C-family source. */
        @JvmStatic
        fun fromFileName(fileName: String): CLanguageKind? = when (fileName.substringAfterLast('.', "")) {
            "c" -> C
            "cpp", "cc", "cxx", "c++", "C", "cp" -> CPP
            "m" -> OBJ_C
            "mm" -> OBJ_CPP
            else -> null
        }
    }
}
