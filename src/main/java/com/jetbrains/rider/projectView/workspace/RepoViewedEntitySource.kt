/*
 * Singleton entity source that tags every entity added for repo-viewed roots.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.EntitySource

object RepoViewedEntitySource : EntitySource
