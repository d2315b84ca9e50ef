// Stand-in for the thin-client layer (host): a lookup item made from a backend completion item.
package com.jetbrains.rd.ui.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.rd.ide.model.CompletionItem

abstract class RdLookupItemBase(val completionItem: CompletionItem) : LookupElement() {
    override val lookupString: String get() = completionItem.lookupString
}
