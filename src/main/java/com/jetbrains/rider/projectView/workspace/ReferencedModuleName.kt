/*
 * Declares an entity that carries a module name and is found by it: the symbolic id is built from
 * that name, and the builder and the create function set the name along with the entity source.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.GeneratedCodeApiVersion
import com.intellij.platform.workspace.storage.SymbolicEntityId
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.WorkspaceEntityWithSymbolicId

/**
 * The name of a module that a project references, found by its name.
 */
interface ReferencedModuleName : WorkspaceEntityWithSymbolicId {
  val name: String

  override val symbolicId: ReferencedModuleNameId get() = ReferencedModuleNameId(name)
}

/**
 * A data class, so two ids are equal exactly when their names are, and an entity whose name
 * changes gets a different id.
 */
data class ReferencedModuleNameId(val name: String) : SymbolicEntityId<ReferencedModuleName> {
  override val presentableName: String get() = name
}

@GeneratedCodeApiVersion(3)
interface ReferencedModuleNameBuilder : WorkspaceEntity.Builder<ReferencedModuleName> {
  override var entitySource: EntitySource
  var name: String
}

@JvmOverloads
@JvmName("createReferencedModuleName")
fun createReferencedModuleName(
  moduleName: String,
  entitySource: EntitySource,
  init: (ReferencedModuleNameBuilder.() -> Unit)? = null,
): ReferencedModuleNameBuilder = ReferencedModuleNameType(moduleName, entitySource, init)
