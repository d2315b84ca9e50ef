/*
 * Menu action that takes a backend memory snapshot via StartProfilingAction.
 */
package com.jetbrains.rider.diagnostics

import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.SnapshotKind
import com.jetbrains.rider.settings.RdClientDotnetBundle

class RiderTakeMemorySnapshotAction: StartProfilingAction(SnapshotKind.Memory, RdClientDotnetBundle.messagePointer("action.backend.memory.snapshot"))
