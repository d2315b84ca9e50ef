/*
 * Holds the plain field values of one project model node and turns them into a read-only entity, a
 * builder, or a detached copy. The entity from createEntity and the builder from wrapAsModifiable
 * both get their id from createEntityId on this object. The entity reads its fields back from this
 * object. descriptor and alternativeUrls are lateinit, so the isInitialized checks let the builder
 * report a missing field by name rather than fail on a later read. Equality and hashing cover
 * descriptor, url and alternativeUrls, and also the entity source except in the methods that say
 * they ignore it.
 */
package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityData
import com.intellij.platform.workspace.storage.impl.containers.toMutableWorkspaceList
import com.intellij.platform.workspace.storage.instrumentation.EntityStorageInstrumentation
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.model.RdProjectModelItemDescriptor
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelEntityBuilder
import com.jetbrains.rider.projectView.workspace.ProjectModelEntityType

/**
 * Field storage behind ProjectModelEntity; url stays null for a node that is not on disk.
 */
class ProjectModelEntityData : WorkspaceEntityData<ProjectModelEntity>() {
    lateinit var descriptor: RdProjectModelItemDescriptor

    var url: VirtualFileUrl? = null

    lateinit var alternativeUrls: MutableList<VirtualFileUrl>

    /**
     * The builder calls this once the node is added to a storage; reading descriptor before it is
     * set throws.
     */
    internal fun isDescriptorInitialized(): Boolean = ::descriptor.isInitialized

    internal fun isAlternativeUrlsInitialized(): Boolean = ::alternativeUrls.isInitialized

    override fun wrapAsModifiable(diff: MutableEntityStorage): WorkspaceEntity.Builder<ProjectModelEntity> {
        // No data object is handed in; the builder is tied to this node by diff and id alone.
        val modifiable = ProjectModelEntityImpl.Builder(null)
        modifiable.diff = diff
        modifiable.id = createEntityId()
        return modifiable
    }

    override fun createEntity(snapshot: EntityStorageInstrumentation): ProjectModelEntity {
        val entityId = createEntityId()
        // The factory wraps this very object, so the entity's field reads go to it.
        return snapshot.initializeEntity(entityId) {
            val entity = ProjectModelEntityImpl(this)
            entity.snapshot = snapshot
            entity.id = entityId
            entity
        }
    }

    override fun getMetadata(): EntityMetadata {
        return MetadataStorageImpl.getMetadataByTypeFqn("com.jetbrains.rider.projectView.workspace.ProjectModelEntity") as EntityMetadata
    }

    override fun getEntityInterface(): Class<out WorkspaceEntity> {
        return ProjectModelEntity::class.java
    }

    /**
     * Rebuilds the node from its fields outside any storage. Only a ProjectModelEntityBuilder
     * among parents is kept. If there is none, or more than one, singleOrNull leaves parentEntity
     * null and the copy becomes a root.
     */
    override fun createDetachedEntity(parents: List<WorkspaceEntity.Builder<*>>): WorkspaceEntity.Builder<*> {
        return ProjectModelEntityType(descriptor, alternativeUrls, entitySource) {
            this.url = this@ProjectModelEntityData.url
            this.parentEntity = parents.filterIsInstance<ProjectModelEntityBuilder>().singleOrNull()
        }
    }

    /**
     * Empty, since a node without a parent is allowed as a root.
     */
    override fun getRequiredParents(): List<Class<out WorkspaceEntity>> {
        val res = ArrayList<Class<out WorkspaceEntity>>()
        return res
    }

    /** The copy gets a list of its own, so changing one list leaves the other. */
    override fun clone(): WorkspaceEntityData<ProjectModelEntity> {
        val copy = super.clone() as ProjectModelEntityData
        if (isAlternativeUrlsInitialized()) copy.alternativeUrls = alternativeUrls.toMutableWorkspaceList()
        return copy
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (this::class != other::class) return false

        other as ProjectModelEntityData

        if (this.entitySource != other.entitySource) return false
        if (this.descriptor != other.descriptor) return false
        if (this.url != other.url) return false
        if (this.alternativeUrls != other.alternativeUrls) return false
        return true
    }

    override fun equalsIgnoringEntitySource(other: Any?): Boolean {
        if (other == null) return false
        if (this::class != other::class) return false

        other as ProjectModelEntityData

        if (this.descriptor != other.descriptor) return false
        if (this.url != other.url) return false
        if (this.alternativeUrls != other.alternativeUrls) return false
        return true
    }

    /**
     * url is nullable, and hashCode on a null reference gives 0, so a node that is not on disk
     * still hashes. This must stay in step with equals, which compares the same four values.
     */
    override fun hashCode(): Int {
        var result = entitySource.hashCode()
        result = 31 * result + descriptor.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + alternativeUrls.hashCode()
        return result
    }

    override fun hashCodeIgnoringEntitySource(): Int {
        // The class's hash takes the place of the source, so two nodes that differ only in source
        // get equal values, as equalsIgnoringEntitySource requires.
        var result = javaClass.hashCode()
        result = 31 * result + descriptor.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + alternativeUrls.hashCode()
        return result
    }
}
