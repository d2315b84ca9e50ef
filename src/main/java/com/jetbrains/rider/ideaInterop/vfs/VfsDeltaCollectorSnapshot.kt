/*
 * Holds frozen deltas and an index snapshot, and builder resumes collecting from them in a new
 * VfsDeltaCollector.
 */
package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.model.RdDeltaType
import kotlinx.collections.immutable.PersistentMap

data class VfsDeltaCollectorSnapshot(val deltasSnapshot: PersistentMap<String, RdDeltaType>, val index: VfsWatchPathTreeSnapshot) {
    fun builder(isExcluded: (VirtualFile) -> Boolean): VfsDeltaCollector {
        return VfsDeltaCollector(this, isExcluded)
    }
}
