/*
 * Holds a per-project flag that stays false until vfsWarmQueueStartupDone() sets it; callers read
 * or await it through the read-only StateFlow, and nothing here resets it.
 */
package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.components.Service
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.annotations.ApiStatus

@Service(Service.Level.PROJECT)
@ApiStatus.Internal
class VfsStateService {

    private val _vfsWarmQueueStartupDone = MutableStateFlow(false)

    val vfsWarmQueueStartupDone: StateFlow<Boolean>
        get() = _vfsWarmQueueStartupDone

    fun vfsWarmQueueStartupDone() {
        _vfsWarmQueueStartupDone.value = true
    }
}
