/*
 * Holds one reported problem: its line, column, message text and severity, which defaults to
 * ERROR.
 */
package com.jetbrains.rider.ai

import com.intellij.lang.annotation.HighlightSeverity

class Error @JvmOverloads constructor(val line: Int, val column: Int, val text: String, val severity: HighlightSeverity = HighlightSeverity.ERROR)
