/*
 * Lets only the detection job for the latest executable and toolchain update three observable UI
 * properties. changeId records the current pair, and updateState, run on the EDT, writes the empty
 * text, comment and icon only while its pair still matches. A lock serializes both steps.
 */
package com.jetbrains.clion.util.ui.externaltool

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import javax.swing.Icon

class ExecutableConfigurableDetectState(
  private val emptyTextExecutableProperty: ObservableMutableProperty<String>,
  private val commentExecutableProperty: ObservableMutableProperty<String?>,
  private val iconCommentExecutableProperty: ObservableMutableProperty<Icon?>
) {
  /**
   * Both methods hold this lock, so an id change cannot interleave with a half-applied update.
   */
  private val editLock = ReentrantLock()
  private var currentJobExecutable: String? = null
  private var currentJobToolchain: String? = null

  /**
   * Before the first call both fields are null, so updateState matches nothing because its
   * executable is non-null.
   */
  fun changeId(currentJobExecutable: String, currentJobToolchain: String?) {
    editLock.withLock {
      this.currentJobExecutable = currentJobExecutable
      this.currentJobToolchain = currentJobToolchain
    }
  }

  @RequiresEdt
  fun updateState(currentJobExecutable: String, currentJobToolchain: String?, emptyTextExecutable: String, commentExecutable: String, iconCommentExecutable: Icon) {
    editLock.withLock {
      // Results of a job that no longer matches the current executable and toolchain are ignored
      if (this.currentJobExecutable == currentJobExecutable && this.currentJobToolchain == currentJobToolchain) {
        emptyTextExecutableProperty.set(emptyTextExecutable)
        commentExecutableProperty.set(commentExecutable)
        iconCommentExecutableProperty.set(iconCommentExecutable)
      }
    }
  }
}
