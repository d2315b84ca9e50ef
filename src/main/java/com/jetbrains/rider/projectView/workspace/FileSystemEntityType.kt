/*
 * Entity type descriptor for FileSystemEntity in the workspace model: it names the entity
 * interface and its implementation builder class. Its invoke operator returns a builder already
 * holding the required url, recursive and exclude flags and entity source. The optional init
 * lambda runs after those fields are set, so it can add fields or overwrite them.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityType
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.projectView.workspace.impl.FileSystemEntityImpl

internal object FileSystemEntityType : EntityType<FileSystemEntity, FileSystemEntityBuilder>() {
  override val entityClass: Class<FileSystemEntity> get() = FileSystemEntity::class.java
  override fun getEntityImplBuilderClass(): Class<*> = FileSystemEntityImpl.Builder::class.java

  operator fun invoke(
    url: VirtualFileUrl,
    recursive: Boolean,
    exclude: Boolean,
    entitySource: EntitySource,
    init: (FileSystemEntityBuilder.() -> Unit)? = null,
  ): FileSystemEntityBuilder {
    val builder = builder()
    builder.url = url
    builder.recursive = recursive
    builder.exclude = exclude
    builder.entitySource = entitySource
    init?.invoke(builder)
    return builder
  }
}
