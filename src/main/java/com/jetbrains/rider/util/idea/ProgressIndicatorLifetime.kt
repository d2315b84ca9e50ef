package com.jetbrains.rider.util.idea

import com.intellij.openapi.wm.ex.ProgressIndicatorEx
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * A lifetime nested in this one that also ends when [indicator] is cancelled.
 */
fun Lifetime.intersectWithProgressIndicator(indicator: ProgressIndicatorEx): Lifetime {
  val nested = createNested()
  indicator.whenCanceled { nested.terminate() }
  return nested
}
