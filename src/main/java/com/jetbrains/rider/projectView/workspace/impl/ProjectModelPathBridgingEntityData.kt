/*
 * Holds the url list of one bridge and turns it into a read-only entity, a builder, or a detached
 * copy. Unlike a node, a bridge has ProjectModelEntity among its required parents. The detached
 * copy attaches itself to a node builder only when exactly one is among the given parents.
 * Equality and hashing look at the url list, and also at the entity source except in the methods
 * that say they ignore it.
 */
package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityData
import com.intellij.platform.workspace.storage.impl.containers.toMutableWorkspaceList
import com.intellij.platform.workspace.storage.instrumentation.EntityStorageInstrumentation
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelEntityBuilder
import com.jetbrains.rider.projectView.workspace.ProjectModelPathBridgingEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelPathBridgingEntityType

/**
 * Field storage behind ProjectModelPathBridgingEntity; its node is the one required parent.
 */
class ProjectModelPathBridgingEntityData : WorkspaceEntityData<ProjectModelPathBridgingEntity>() {
    lateinit var urls: MutableList<VirtualFileUrl>

    /**
     * The builder checks this before reading urls when it is added to a storage, and clone checks
     * it before copying.
     */
    internal fun isUrlsInitialized(): Boolean = ::urls.isInitialized

    override fun wrapAsModifiable(diff: MutableEntityStorage): WorkspaceEntity.Builder<ProjectModelPathBridgingEntity> {
        // No data object is handed in; the builder is tied to this bridge by diff and id alone.
        val modifiable = ProjectModelPathBridgingEntityImpl.Builder(null)
        modifiable.diff = diff
        modifiable.id = createEntityId()
        return modifiable
    }

    override fun createEntity(snapshot: EntityStorageInstrumentation): ProjectModelPathBridgingEntity {
        val entityId = createEntityId()
        return snapshot.initializeEntity(entityId) {
            val entity = ProjectModelPathBridgingEntityImpl(this)
            entity.snapshot = snapshot
            entity.id = entityId
            entity
        }
    }

    override fun getMetadata(): EntityMetadata {
        return MetadataStorageImpl.getMetadataByTypeFqn("com.jetbrains.rider.projectView.workspace.ProjectModelPathBridgingEntity") as EntityMetadata
    }

    override fun getEntityInterface(): Class<out WorkspaceEntity> {
        return ProjectModelPathBridgingEntity::class.java
    }

    /**
     * When no node builder, or more than one, is among parents, bridgesFrom stays unset. The
     * builder's own check then fails once the copy is added to a storage.
     */
    override fun createDetachedEntity(parents: List<WorkspaceEntity.Builder<*>>): WorkspaceEntity.Builder<*> {
        return ProjectModelPathBridgingEntityType(urls, entitySource) {
            parents.filterIsInstance<ProjectModelEntityBuilder>().singleOrNull()?.let { this.bridgesFrom = it }
        }
    }

    override fun getRequiredParents(): List<Class<out WorkspaceEntity>> {
        val res = ArrayList<Class<out WorkspaceEntity>>()
        res.add(ProjectModelEntity::class.java)
        return res
    }

    /** The copy gets a list of its own, so changing one list leaves the other. */
    override fun clone(): WorkspaceEntityData<ProjectModelPathBridgingEntity> {
        val copy = super.clone() as ProjectModelPathBridgingEntityData
        if (isUrlsInitialized()) copy.urls = urls.toMutableWorkspaceList()
        return copy
    }

    /**
     * Lists compare element by element in order, so the same urls in another order make two
     * bridges unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (this::class != other::class) return false

        other as ProjectModelPathBridgingEntityData

        if (this.entitySource != other.entitySource) return false
        if (this.urls != other.urls) return false
        return true
    }

    override fun equalsIgnoringEntitySource(other: Any?): Boolean {
        if (other == null) return false
        if (this::class != other::class) return false

        other as ProjectModelPathBridgingEntityData

        if (this.urls != other.urls) return false
        return true
    }

    /**
     * Must agree with equals: both use the source and the url list.
     */
    override fun hashCode(): Int {
        var result = entitySource.hashCode()
        result = 31 * result + urls.hashCode()
        return result
    }

    override fun hashCodeIgnoringEntitySource(): Int {
        // The class's hash takes the place of the source, so bridges that differ only in source
        // hash the same.
        var result = javaClass.hashCode()
        result = 31 * result + urls.hashCode()
        return result
    }
}
