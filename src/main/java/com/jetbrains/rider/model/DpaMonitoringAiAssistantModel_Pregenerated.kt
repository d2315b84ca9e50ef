package com.jetbrains.rider.model

import com.jetbrains.rd.ide.model.Solution

// Extension properties that adds getters for every exposed top-level property in class Solution
val Solution.dpaMonitoringAiAssistantModel: DpaMonitoringAiAssistantModel
    get() = getOrCreateExtension("dpaMonitoringAiAssistantModel", DpaMonitoringAiAssistantModel::class) { DpaMonitoringAiAssistantModel() }
