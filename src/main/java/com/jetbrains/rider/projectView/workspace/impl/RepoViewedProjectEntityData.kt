/*
 * Holds the stored field values of a RepoViewedProjectEntity: kind, project file URL, directory
 * root URL and an index flag, plus the entity source inherited from WorkspaceEntityData. A storage
 * snapshot turns this record into a read-only RepoViewedProjectEntityImpl through createEntity. A
 * mutable storage wraps it as a Builder through wrapAsModifiable, and both paths take their id
 * from createEntityId. equals and hashCode cover all five values, while the IgnoringEntitySource
 * variants leave the source out so records can be matched by content alone.
 */
package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityData
import com.intellij.platform.workspace.storage.instrumentation.EntityStorageInstrumentation
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.projectView.workspace.RepoViewedProjectEntity
import com.jetbrains.rider.projectView.workspace.RepoViewedProjectEntityKind
import com.jetbrains.rider.projectView.workspace.RepoViewedProjectEntityType

public class RepoViewedProjectEntityData : WorkspaceEntityData<RepoViewedProjectEntity>() {
    /**
     * The three lateinit fields have no default, so reading one before it is set throws;
     * comparison, hashing and createDetachedEntity all read them.
     */
    lateinit var kind: RepoViewedProjectEntityKind

    lateinit var projectFileUrl: VirtualFileUrl

    lateinit var directoryRootUrl: VirtualFileUrl

    /**
     * Defaults to false, so unlike the lateinit fields it never needs an initialization check.
     */
    var shouldIndex: Boolean = false

    /**
     * Lets the Builder's checkInitialization test the lateinit fields without reading them and
     * triggering an exception.
     */
    internal fun isKindInitialized(): Boolean = ::kind.isInitialized

    internal fun isProjectFileUrlInitialized(): Boolean = ::projectFileUrl.isInitialized

    internal fun isDirectoryRootUrlInitialized(): Boolean = ::directoryRootUrl.isInitialized

    override fun wrapAsModifiable(diff: MutableEntityStorage): WorkspaceEntity.Builder<RepoViewedProjectEntity> {
        // The builder gets null instead of this record and is tied to the storage through diff and
        // the id.
        val modifiable = RepoViewedProjectEntityImpl.Builder(null)
        modifiable.diff = diff
        modifiable.id = createEntityId()
        return modifiable
    }

    override fun createEntity(snapshot: EntityStorageInstrumentation): RepoViewedProjectEntity {
        val entityId = createEntityId()
        // The entity wraps this same record, so its getters return these field values directly.
        return snapshot.initializeEntity(entityId) {
            val entity = RepoViewedProjectEntityImpl(this)
            entity.snapshot = snapshot
            entity.id = entityId
            entity
        }
    }

    override fun getMetadata(): EntityMetadata {
        // The lookup string must match the fully qualified name of the RepoViewedProjectEntity
        // interface.
        return MetadataStorageImpl.getMetadataByTypeFqn("com.jetbrains.rider.projectView.workspace.RepoViewedProjectEntity") as EntityMetadata
    }

    override fun getEntityInterface(): Class<out WorkspaceEntity> {
        return RepoViewedProjectEntity::class.java
    }

    override fun createDetachedEntity(parents: List<WorkspaceEntity.Builder<*>>): WorkspaceEntity.Builder<*> {
        // Ignores parents and copies the current values into a new builder.
        return RepoViewedProjectEntityType(shouldIndex, kind, projectFileUrl, directoryRootUrl, entitySource)
    }

    override fun getRequiredParents(): List<Class<out WorkspaceEntity>> {
        // Empty list: the entity declares no required parent entities.
        val res = ArrayList<Class<out WorkspaceEntity>>()
        return res
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        // Exact class comparison, so an instance of a subclass is never equal to this class.
        if (this::class != other::class) return false

        other as RepoViewedProjectEntityData

        if (this.entitySource != other.entitySource) return false
        if (this.shouldIndex != other.shouldIndex) return false
        if (this.kind != other.kind) return false
        if (this.projectFileUrl != other.projectFileUrl) return false
        if (this.directoryRootUrl != other.directoryRootUrl) return false
        return true
    }

    override fun equalsIgnoringEntitySource(other: Any?): Boolean {
        if (other == null) return false
        if (this::class != other::class) return false

        other as RepoViewedProjectEntityData

        if (this.shouldIndex != other.shouldIndex) return false
        if (this.kind != other.kind) return false
        if (this.projectFileUrl != other.projectFileUrl) return false
        if (this.directoryRootUrl != other.directoryRootUrl) return false
        return true
    }

    override fun hashCode(): Int {
        // Combines the same five values that equals compares using the usual 31 multiplier, so
        // equal records hash equally.
        var result = entitySource.hashCode()
        result = 31 * result + shouldIndex.hashCode()
        result = 31 * result + kind.hashCode()
        result = 31 * result + projectFileUrl.hashCode()
        result = 31 * result + directoryRootUrl.hashCode()
        return result
    }

    override fun hashCodeIgnoringEntitySource(): Int {
        // Seeds with the class hash in place of the source, so records that differ only by entity
        // source get the same hash, matching equalsIgnoringEntitySource.
        var result = javaClass.hashCode()
        result = 31 * result + shouldIndex.hashCode()
        result = 31 * result + kind.hashCode()
        result = 31 * result + projectFileUrl.hashCode()
        result = 31 * result + directoryRootUrl.hashCode()
        return result
    }
}
