/*
 * Wraps a range returned by the backend, together with the navigation item that produced it, as a
 * PSI element the preview can point at. Position comes only from the range.
 */
package com.jetbrains.rider.searchEverywhere.preview

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.FakePsiElement
import com.jetbrains.rd.ide.model.RdTextRange
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem

import org.jetbrains.annotations.ApiStatus

// Uses the generating item's PSI as the parent
@ApiStatus.Internal
internal class RiderSymbolFakePsiElement(
    val range: RdTextRange,
    val generatingItem: ProtocolNavigationItem,
) : FakePsiElement() {
    override fun getParent(): PsiElement? = generatingItem.parent

    /**
     * Returns the raw start even when it is negative, unlike getTextRange below.
     */
    override fun getTextOffset(): Int = range.startOffset

    // Negative offsets give an empty range
    override fun getTextRange(): TextRange {
        return if (range.startOffset >= 0 && range.endOffset >= 0) {
            TextRange(range.startOffset, range.endOffset)
        } else {
            TextRange.EMPTY_RANGE
        }
    }

    /**
     * Returns the same instance; both properties are vals, so no copy is made.
     */
    override fun clone(): RiderSymbolFakePsiElement = this
}
