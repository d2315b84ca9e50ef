// Stand-in for the IDE platform's protocol glue (host): lifetimes nested in a project's.
package com.intellij.openapi.rd

import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** A lifetime that ends when it is terminated or when the project closes. */
fun Project.defineNestedLifetime(): LifetimeDefinition = lifetime.createNested()
