package com.jetbrains.rider.model

import com.jetbrains.rd.ide.model.Solution

// Extension properties that adds getters for every exposed top-level property in class Solution
val Solution.dpaDebuggerWorkerModel: DpaDebuggerWorkerModel
    get() = getOrCreateExtension("dpaDebuggerWorkerModel", DpaDebuggerWorkerModel::class) { DpaDebuggerWorkerModel() }
