/*
 * Set of filter bits for an item or a selection. contains needs all of the kind's bits,
 * matchesKind and matchesMask need any shared bit, and excludesMask needs none. For example,
 * 0b0101 matchesMask 0b0100 is true, and excludesMask 0b0100 is false.
 */
package com.jetbrains.rider.completion.filtering

@JvmInline
value class FilterMask(val value: Int) {
  companion object {
    val None = FilterMask(0)
  }

  operator fun plus(other: FilterMask): FilterMask {
    return FilterMask(this.value or other.value)
  }

  operator fun plus(kind: FilterKind): FilterMask {
    return FilterMask(this.value or kind.value)
  }

  operator fun contains(kind: FilterKind): Boolean {
    return (this.value and kind.value) == kind.value
  }

  fun matchesKind(kind: FilterKind): Boolean {
    return (value and kind.value) != 0
  }

  fun matchesMask(other: FilterMask): Boolean {
    return (value and other.value) != 0
  }

  fun excludesMask(other: FilterMask): Boolean {
    return (value and other.value) == 0
  }
}
