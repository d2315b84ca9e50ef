/*
 * Keeps a filter state for each kind, folds the states into an include mask and an exclude mask,
 * and installs the resulting test as the lookup's extra matcher. Kinds that were never set read as
 * Off. applyFilter rebuilds the predicate from the current map on every call, so setState has to
 * run first for a change to take effect.
 */
package com.jetbrains.rider.completion.filtering

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupEx
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.codeInsight.lookup.impl.LookupShrinkSuppressor
import java.util.function.Predicate

/**
 * Accepts every element. It is installed when no filter is active, so that any earlier predicate
 * is replaced rather than left in place.
 */
private val TRUE_PREDICATE: Predicate<LookupElement> = Predicate { true }

class CompletionFilterStateManager {
  private val filterStates = mutableMapOf<FilterKind, CompletionFilterState>()

  fun getState(kind: FilterKind): CompletionFilterState {
    return filterStates[kind] ?: CompletionFilterState.Off
  }

  fun setState(kind: FilterKind, state: CompletionFilterState) {
    filterStates[kind] = state
  }

  private val includedMask: FilterMask
    get() {
      // Each getter rescans the whole map on every read and ORs in the bits of each kind that has
      // the matching state.
      var mask = FilterMask.None
      for ((kind, state) in filterStates) {
        if (state == CompletionFilterState.Include) {
          mask += kind
        }
      }
      return mask
    }

  private val excludedMask: FilterMask
    get() {
      var mask = FilterMask.None
      for ((kind, state) in filterStates) {
        if (state == CompletionFilterState.Exclude) {
          mask += kind
        }
      }
      return mask
    }

  fun createFilterPredicate(): Predicate<LookupElement>? {
    val includedMask = includedMask
    val excludedMask = excludedMask

    // With nothing included or excluded, no predicate is built, and callers treat null as no
    // filtering.
    if (includedMask.value == 0 && excludedMask.value == 0) {
      return null
    }

    return Predicate { lookupElement ->
      val itemMask = LookupItemHelper.determineFilterMask(lookupElement)
      // An item passes if it shares any bit with the include mask. For example, with included
      // 0b0110, an item with 0b0010 passes and one with 0b1000 fails. An empty include mask passes
      // everything.
      val passesInclude = includedMask.value == 0 || itemMask.matchesMask(includedMask)
      // A single shared bit with the exclude mask rejects the item, so exclude wins over include.
      val passesExclude = itemMask.excludesMask(excludedMask)
      passesInclude && passesExclude
    }
  }

  fun applyFilter(lookup: LookupImpl) {
    val predicate = createFilterPredicate()
    if (predicate != null) {
      lookup.arranger.additionalMatcher = predicate
    }
    else {
      lookup.arranger.additionalMatcher = TRUE_PREDICATE
    }
    // Asks the lookup not to shrink once, then resorts so that the new matcher is applied.
    LookupShrinkSuppressor.putPreventShrinkOnce(lookup as LookupEx)
    lookup.resort(false)
  }
}
