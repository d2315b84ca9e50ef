/*
 * Shares one helper that matches meson.build files, keyed by DATA_KEY.
 */
package com.jetbrains.cidr.meson.wizard

import com.jetbrains.cidr.ProjectOpenFileHelper

object MesonProjectOpenUtils {
  val helper = ProjectOpenFileHelper(listOf("meson.build"), DATA_KEY)
}
