package com.jetbrains.rider.model

/**
 * The kind of a project.
 */
enum class RdProjectType {
    Android,
    AspireHost,
    AzureFunction,
    BlazorWasm,
    Default,
    MAUI,
    Macios,
    Web,
    Wpf,
    XamlProject
}
