/*
 * Immutable interner state; builder() opens a mutable StringInterner seeded from it.
 */
package com.jetbrains.rider.ideaInterop.vfs.structure

import kotlinx.collections.immutable.PersistentMap

class StringInternerSnapshot(val set: PersistentMap<String, String>) {
  fun builder(): StringInterner = StringInterner(this)
}
