/*
 * Entity type for SolutionPointerEntity that tells the workspace storage which entity class and
 * builder implementation class to use. It also gives a factory that creates a builder tied to an
 * entity source.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityType
import com.jetbrains.rider.projectView.workspace.impl.SolutionPointerEntityImpl

object SolutionPointerEntityType : EntityType<SolutionPointerEntity, SolutionPointerEntityBuilder>() {
  override val entityClass: Class<SolutionPointerEntity> get() = SolutionPointerEntity::class.java
  operator fun invoke(
    entitySource: EntitySource,
    init: (SolutionPointerEntityBuilder.() -> Unit)? = null,
  ): SolutionPointerEntityBuilder {
    // Sets the entity source before init runs, so init can read or replace it; a null init returns
    // a builder with only the source set.
    val builder = builder()
    builder.entitySource = entitySource
    init?.invoke(builder)
    return builder
  }
  override fun getEntityImplBuilderClass(): Class<*> = SolutionPointerEntityImpl.Builder::class.java
}
