// Stand-in for the IDE platform's workspace model (host): what entity implementations read from the
// storage they belong to.
package com.intellij.platform.workspace.storage.instrumentation

import com.intellij.platform.workspace.storage.ConnectionId
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.EntityId

interface EntityStorageInstrumentation : EntityStorage {
    /** The entity object for [entityId], made by [newInstance]. */
    fun <T : WorkspaceEntity> initializeEntity(entityId: EntityId, newInstance: () -> T): T

    /** The children of [parent] over [connectionId], in the order they were linked. */
    fun <Child : WorkspaceEntity> getChildren(connectionId: ConnectionId, parent: WorkspaceEntity): List<Child>

    fun <Parent : WorkspaceEntity> getParent(connectionId: ConnectionId, child: WorkspaceEntity): Parent?
}
