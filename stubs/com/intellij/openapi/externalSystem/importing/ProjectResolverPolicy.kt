// Stand-in for the IDE platform (host): how an import is asked for: a policy the resolver reads,
// and the spec of a project refresh.
package com.intellij.openapi.externalSystem.importing

import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.project.Project

interface ProjectResolverPolicy {
    /** Whether data the resolver got before it failed may be imported. */
    fun isPartialDataResolveAllowed(): Boolean
}

class ImportSpec(val project: Project, val externalSystemId: ProjectSystemId, val projectResolverPolicy: ProjectResolverPolicy?)

class ImportSpecBuilder(private val project: Project, private val externalSystemId: ProjectSystemId) {
    private var policy: ProjectResolverPolicy? = null

    fun projectResolverPolicy(policy: ProjectResolverPolicy) = apply { this.policy = policy }

    fun build() = ImportSpec(project, externalSystemId, policy)
}
