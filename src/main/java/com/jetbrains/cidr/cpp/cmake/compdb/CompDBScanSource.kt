package com.jetbrains.cidr.cpp.cmake.compdb

import kotlin.coroutines.CoroutineContext

/**
 * What started a scan for compile databases, carried in the coroutine context of the scan so the
 * events it logs name it.
 */
enum class CompDBScanSource : CoroutineContext.Element {
  UNKNOWN;

  override val key: CoroutineContext.Key<*> get() = Key

  companion object Key : CoroutineContext.Key<CompDBScanSource>
}
