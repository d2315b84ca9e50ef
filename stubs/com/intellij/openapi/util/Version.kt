// Stand-in for the IDE platform (host): a version made of three numbers.
package com.intellij.openapi.util

data class Version(val major: Int, val minor: Int, val bugfix: Int) : Comparable<Version> {
    override fun compareTo(other: Version): Int = compareValuesBy(this, other, Version::major, Version::minor, Version::bugfix)

    fun isOrGreaterThan(major: Int, minor: Int = 0, bugfix: Int = 0) = this >= Version(major, minor, bugfix)

    override fun toString() = "$major.$minor.$bugfix"
}
