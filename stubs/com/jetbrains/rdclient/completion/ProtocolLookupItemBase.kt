// Stand-in for the thin-client layer (host): a protocol lookup item, valid while its completion
// session lives.
package com.jetbrains.rdclient.completion

import com.jetbrains.rd.ide.model.CompletionItem
import com.jetbrains.rd.ui.completion.RdLookupItemBase
import com.jetbrains.rd.util.lifetime.Lifetime

open class ProtocolLookupItemBase(completionItem: CompletionItem, val sessionLifetime: Lifetime) : RdLookupItemBase(completionItem) {
    val isValid: Boolean get() = sessionLifetime.isAlive
}
