// Stand-in for the IDE platform (host): the extensions that decide which found usages a preview
// shows; a usage is shown when every filter lets it through.
package com.intellij.find.impl

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.usages.UsageInfoAdapter

interface UsageInfoAdapterFilter {
    fun shouldShowInPreview(usageAdapter: UsageInfoAdapter): Boolean

    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName<UsageInfoAdapterFilter>("com.intellij.usageInfoAdapterFilter")

        fun shouldShowInPreview(usageAdapter: UsageInfoAdapter): Boolean = EP_NAME.extensionList.all { it.shouldShowInPreview(usageAdapter) }
    }
}
