// Stand-in for the IDE platform (host): matches a prefix against a name by its humps, so "gSV"
// matches "getStringValue"; letters match without regard to case.
package com.intellij.codeInsight.completion.impl

import com.intellij.codeInsight.completion.PrefixMatcher

class CamelHumpMatcher(prefix: String) : PrefixMatcher(prefix) {
    override fun prefixMatches(name: String): Boolean = matches(prefix, 0, name, 0)

    private fun matches(pattern: String, p: Int, name: String, n: Int): Boolean {
        if (p == pattern.length) return true
        if (n == name.length) return false
        val c = pattern[p]
        // The next character of the name, or the start of any later hump.
        if (name[n].equals(c, ignoreCase = true) && matches(pattern, p + 1, name, n + 1)) return true
        for (i in n + 1 until name.length) {
            if (isHumpStart(name, i) && name[i].equals(c, ignoreCase = true) && matches(pattern, p + 1, name, i + 1)) return true
        }
        return false
    }

    private fun isHumpStart(name: String, i: Int): Boolean =
        name[i].isUpperCase() && !name[i - 1].isUpperCase() || !name[i - 1].isLetterOrDigit() && name[i].isLetterOrDigit()

    override fun toString() = "CamelHumpMatcher($prefix)"
}
