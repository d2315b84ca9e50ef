/*
 * Entity type descriptor for ReferencedModuleName: it maps the entity interface to its
 * implementation builder class. Its invoke operator returns a builder with the name and entity
 * source set, then applies the optional init lambda last.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityType
import com.jetbrains.rider.projectView.workspace.impl.ReferencedModuleNameImpl

internal object ReferencedModuleNameType : EntityType<ReferencedModuleName, ReferencedModuleNameBuilder>() {
  override val entityClass: Class<ReferencedModuleName> get() = ReferencedModuleName::class.java
  override fun getEntityImplBuilderClass(): Class<*> = ReferencedModuleNameImpl.Builder::class.java

  operator fun invoke(
    name: String,
    entitySource: EntitySource,
    init: (ReferencedModuleNameBuilder.() -> Unit)? = null,
  ): ReferencedModuleNameBuilder {
    val builder = builder()
    builder.name = name
    builder.entitySource = entitySource
    init?.invoke(builder)
    return builder
  }
}
