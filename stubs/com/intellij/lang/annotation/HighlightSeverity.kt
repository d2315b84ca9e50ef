// Stand-in for the IDE platform (host): how bad a highlighted problem is, ordered by its value.
package com.intellij.lang.annotation

class HighlightSeverity(val name: String, val myVal: Int) : Comparable<HighlightSeverity> {
    override fun compareTo(other: HighlightSeverity): Int = myVal.compareTo(other.myVal)

    override fun equals(other: Any?) = other is HighlightSeverity && other.name == name && other.myVal == myVal

    override fun hashCode() = name.hashCode() * 31 + myVal

    override fun toString() = name

    companion object {
        @JvmField
        val INFORMATION = HighlightSeverity("INFORMATION", 10)

        @JvmField
        val WEAK_WARNING = HighlightSeverity("WEAK WARNING", 200)

        @JvmField
        val WARNING = HighlightSeverity("WARNING", 300)

        @JvmField
        val ERROR = HighlightSeverity("ERROR", 400)
    }
}
