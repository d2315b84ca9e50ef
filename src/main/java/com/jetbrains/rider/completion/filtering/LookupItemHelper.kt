/*
 * Links lookup elements to backend completion data. It reads an item's filter mask from its
 * RdLookupItemBase and finds which filters the current lookup offers, preferring the editor's
 * state over the session holder.
 */
package com.jetbrains.rider.completion.filtering

import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementDecorator
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.jetbrains.rd.ide.model.FilterKindInfo
import com.jetbrains.rd.ui.completion.RdLookupItemBase
import com.jetbrains.rider.completion.getCompletionStateData
import com.jetbrains.rider.completion.patchEngine.CompletionSessionHolder

object LookupItemHelper {

  fun determineFilterMask(lookupElement: LookupElement): FilterMask {

    // Elements that are not backend items get an empty mask. They therefore fail any active
    // include filter but pass any exclude filter.
    val rdLookupItem = getRdLookupItem(lookupElement) ?: return FilterMask.None

    return FilterMask(rdLookupItem.completionItem.filterMask)
  }

  fun getFiltersFromLookup(lookup: Lookup): List<FilterKindInfo> {

    val editor = lookup.editor

    // Filters from the editor's completion state take priority when the list is non-empty.
    // Otherwise the session holder is consulted.
    val standardFilters = editor.getCompletionStateData().filters
    if (standardFilters.isNotEmpty()) {
      return standardFilters
    }

    (lookup as? LookupImpl)?.session?.appSession?.let {
      // Reached only for a LookupImpl that has an app session. Any other lookup falls through to
      // the empty list.
      val sessionHolder = CompletionSessionHolder.getInstance(it)
      // Fall back to the light filters when the full ones are not available yet
      return sessionHolder.fullFilters.value ?: sessionHolder.lightFilters.value ?: emptyList()
    }

    return emptyList()
  }

  private fun getRdLookupItem(lookupElement: LookupElement): RdLookupItemBase? {
    // Only one decorator layer is unwrapped, so a decorator wrapped around another decorator
    // yields null.
    return when (lookupElement) {
      is RdLookupItemBase -> lookupElement
      is LookupElementDecorator<*> -> lookupElement.delegate as? RdLookupItemBase
      else -> null
    }
  }
}
