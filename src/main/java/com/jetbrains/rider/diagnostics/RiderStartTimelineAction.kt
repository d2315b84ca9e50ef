/*
 * Menu action that starts a backend timeline profiling session via StartProfilingAction.
 */
package com.jetbrains.rider.diagnostics

import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.SnapshotKind
import com.jetbrains.rider.settings.RdClientDotnetBundle

class RiderStartTimelineAction: StartProfilingAction(SnapshotKind.Timeline, RdClientDotnetBundle.messagePointer("action.backend.profile.timeline"))
