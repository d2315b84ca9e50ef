/*
 * One filter category as Int bits. plus unions the bits, and contains checks that every bit of the
 * other kind is set.
 */
package com.jetbrains.rider.completion.filtering

@JvmInline
value class FilterKind(val value: Int) {
  companion object {
    val Unknown = FilterKind(0)
  }

  operator fun plus(other: FilterKind): FilterKind {
    return FilterKind(this.value or other.value)
  }

  operator fun contains(other: FilterKind): Boolean {
    return (this.value and other.value) == other.value
  }
}
