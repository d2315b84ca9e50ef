/*
 * PSI root for a Meson file, binding the view provider to the Meson language and reporting
 * MesonFileType as its file type.
 */
package com.jetbrains.cidr.meson.psi

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.FileViewProvider
import com.jetbrains.cidr.meson.MesonFileType
import com.jetbrains.cidr.meson.MesonLanguage

/**
 *
 * 文件类
 * Represents a meson file.
 *
 */
class MesonFile(viewProvider: FileViewProvider)
    : PsiFileBase(viewProvider, MesonLanguage.instance), MesonElement
{
    override fun getFileType(): FileType {
        return MesonFileType
    }
}
