// Stand-in for the IDE platform (host): settings a build system's tasks run with.
package com.intellij.openapi.externalSystem.model.settings

open class ExternalSystemExecutionSettings
