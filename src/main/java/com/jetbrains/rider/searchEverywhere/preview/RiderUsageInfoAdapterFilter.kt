/*
 * Filters which usage adapters appear in the preview. Usages whose element is a symbol fake
 * element are shown, usages whose element is a raw protocol navigation item are hidden, and all
 * other adapters are shown.
 */
package com.jetbrains.rider.searchEverywhere.preview

import com.intellij.find.impl.UsageInfoAdapterFilter
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.usages.UsageInfoAdapter
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem

internal class RiderUsageInfoAdapterFilter : UsageInfoAdapterFilter {
    override fun shouldShowInPreview(usageAdapter: UsageInfoAdapter): Boolean {
        if ((usageAdapter as? UsageInfo2UsageAdapter)?.usageInfo?.element is RiderSymbolFakePsiElement) {
            return true
        }
        if ((usageAdapter as? UsageInfo2UsageAdapter)?.usageInfo?.element is ProtocolNavigationItem) {
            return false
        }
        // This also covers adapters that are not UsageInfo2UsageAdapter, and usages with a null
        // element.
        return true
    }
}
