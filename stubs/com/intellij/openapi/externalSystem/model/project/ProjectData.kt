// Stand-in for the IDE platform (host): the project an external build system describes.
package com.intellij.openapi.externalSystem.model.project

import com.intellij.openapi.externalSystem.model.ProjectSystemId

data class ProjectData(
    val owner: ProjectSystemId,
    val externalName: String,
    val ideProjectFileDirectoryPath: String,
    val linkedExternalProjectPath: String,
)
