package com.jetbrains.rider.model

/**
 * What a context expression names.
 */
enum class CppContextExpressionKindModel {
    Local,
    Field,
    StaticField
}
