package com.jetbrains.rider.completion

/**
 * How the frontend opens the completion popup by itself for a language.
 */
enum class AutoPopupFrontendSupportPolicy {
    GENERIC_IJ
}

/**
 * Whether the frontend heeds the backend's requests to open the completion popup for a language.
 */
enum class AutoPopupBackendSupportPolicy {
    IGNORE_BACKEND
}
