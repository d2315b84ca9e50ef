/*
 * Per-kind filter setting: ignored, required, or forbidden in results.
 */
package com.jetbrains.rider.completion.filtering

enum class CompletionFilterState {
  Off,
  Include,
  Exclude
}
