package com.jetbrains.cidr.meson.instance

import com.intellij.util.execution.ParametersListUtil

/**
 * A meson command: what follows the meson executable on its command line.
 */
sealed class MesonCommand {
  abstract val arguments: List<String>

  /**
   * `meson setup` of [buildDirectory] with the user's [setupOptions]: fresh, or again over an existing
   * build directory, keeping its options (reconfigure) or dropping them (wipe).
   */
  data class Setup(val buildDirectory: String, val setupOptions: String, val mode: Mode = Mode.FRESH) : MesonCommand() {
    enum class Mode(val flag: String?) { FRESH(null), RECONFIGURE("--reconfigure"), WIPE("--wipe") }

    fun reconfigure(): Setup = copy(mode = Mode.RECONFIGURE)

    fun wipe(): Setup = copy(mode = Mode.WIPE)

    override val arguments: List<String>
      get() = listOf("setup") + listOfNotNull(mode.flag) + ParametersListUtil.parse(setupOptions) + buildDirectory
  }
}
