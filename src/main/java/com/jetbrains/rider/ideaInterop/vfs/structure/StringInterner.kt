/*
 * Mutable builder over the interner snapshot's map: intern returns the stored equal string, adding
 * name if absent, and build freezes the result.
 */
package com.jetbrains.rider.ideaInterop.vfs.structure

class StringInterner(snapshot: StringInternerSnapshot) {
  private val set = snapshot.set.builder()

  fun intern(name: String): String {
    return set.getOrPut(name) { name }
  }

  fun remove(name: String): String? {
    return set.remove(name)
  }

  fun build(): StringInternerSnapshot {
    return StringInternerSnapshot(set.build())
  }
}
