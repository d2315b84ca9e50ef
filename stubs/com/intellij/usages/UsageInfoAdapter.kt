// Stand-in for the IDE platform (host): the usages a usage view shows, and the one made from a
// found usage.
package com.intellij.usages

import com.intellij.usageView.UsageInfo

interface UsageInfoAdapter

class UsageInfo2UsageAdapter(val usageInfo: UsageInfo) : UsageInfoAdapter
