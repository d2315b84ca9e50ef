package com.jetbrains.cidr.meson.project.resolver

import com.intellij.build.issue.BuildIssue
import com.intellij.openapi.project.Project

/**
 * A problem told by its message alone, pointing nowhere.
 */
class SimpleBuildIssue(private val message: String) : BuildIssue {
  override val title: String get() = message
  override val description: String get() = message

  override fun getNavigatable(project: Project): Any? = null

  override fun toString() = message
}
