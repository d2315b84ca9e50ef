/*
 * Kinds of repo-viewed root; every entity is currently created as PACKAGE_JSON.
 */
package com.jetbrains.rider.projectView.workspace

enum class RepoViewedProjectEntityKind {
  PACKAGE_JSON
}
