package com.jetbrains.cidr.meson.psi

import com.intellij.psi.PsiElement

/**
 * An element of a parsed Meson file.
 */
interface MesonElement : PsiElement
