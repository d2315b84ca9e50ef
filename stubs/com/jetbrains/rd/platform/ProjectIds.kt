// Stand-in for the protocol platform (host): what identifies a project to its backend.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import java.util.UUID

private val projectIdKey = Key.create<String>("RdProjectId")
private val earlyProjectDirKey = Key.create<String>("RdEarlyProjectDir")

/** The project's id for the protocol, made the first time it is asked for. */
fun Project.getOrCreateRdProjectId(): String = synchronized(this) {
    getUserData(projectIdKey) ?: UUID.randomUUID().toString().also { putUserData(projectIdKey, it) }
}

/** The key the project's folder is kept under before the project is fully open. */
fun getRdEarlyProjectDir(): Key<String> = earlyProjectDirKey
