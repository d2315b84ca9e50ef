// Stand-in for the IDE platform (host): a problem a build or an import found, as the build view
// shows it: a title, a description, and where it points.
package com.intellij.build.issue

import com.intellij.openapi.project.Project

interface BuildIssue {
    val title: String
    val description: String

    /** Where the problem is; null when it points nowhere. */
    fun getNavigatable(project: Project): Any?
}
