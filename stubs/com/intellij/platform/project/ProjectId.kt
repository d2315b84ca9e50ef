// Stand-in for the IDE platform (host): a project's id, which crosses RPC in place of the project;
// the side that gets it finds the open project again by it.
package com.intellij.platform.project

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import kotlinx.serialization.Serializable
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

@Serializable
data class ProjectId(val serializedValue: String)

private val ID_KEY = Key.create<ProjectId>("ProjectId")
private val projects = ConcurrentHashMap<ProjectId, Project>()

fun Project.projectId(): ProjectId = synchronized(projects) {
    getUserData(ID_KEY) ?: ProjectId(UUID.randomUUID().toString()).also { id ->
        putUserData(ID_KEY, id)
        projects[id] = this
        Disposer.register(this) { projects.remove(id) }
    }
}

/** The open project with this id; null once it is closed. */
fun ProjectId.findProjectOrNull(): Project? = projects[this]
