/*
 * Menu action that starts a backend sampling profiling session via StartProfilingAction.
 */
package com.jetbrains.rider.diagnostics

import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.SnapshotKind
import com.jetbrains.rider.settings.RdClientDotnetBundle

class RiderStartSamplingAction: StartProfilingAction(SnapshotKind.Sampling, RdClientDotnetBundle.messagePointer("action.backend.profile.sampling"))
