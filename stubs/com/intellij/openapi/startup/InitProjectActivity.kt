// Stand-in for the IDE platform (host): work the host runs while it opens a project, before the
// project activities; opening waits for it.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface InitProjectActivity {
    suspend fun run(project: Project)
}
