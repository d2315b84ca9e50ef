package com.jetbrains.rider.diagnostics

import com.intellij.openapi.Disposable

/**
 * A disposable that is never disposed, for what lives as long as the application.
 */
class EmptyDisposable private constructor() : Disposable {
  override fun dispose() {}

  companion object {
    @JvmField
    val INSTANCE = EmptyDisposable()
  }
}
