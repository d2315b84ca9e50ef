/*
 * Turns a SolutionPointerEntityData, whose only field is the entity source, into entities: a
 * Builder attached to a storage, a read-only SolutionPointerEntityImpl inside a snapshot, or a
 * detached builder. The pointer's solution node is not held here. Because the source is the only
 * field, equals and hashCode compare the class and the source, and the IgnoringEntitySource pair
 * compares the class alone.
 */
package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityData
import com.intellij.platform.workspace.storage.instrumentation.EntityStorageInstrumentation
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import com.jetbrains.rider.projectView.workspace.SolutionPointerEntity
import com.jetbrains.rider.projectView.workspace.SolutionPointerEntityType

/**
 * Field storage behind SolutionPointerEntity: only its source; the node it points at is a link.
 */
class SolutionPointerEntityData : WorkspaceEntityData<SolutionPointerEntity>() {
    /**
     * As with ReferencedModuleNameData, the builder starts with no data object; the storage and
     * the id link it to this entry.
     */
    override fun wrapAsModifiable(diff: MutableEntityStorage): WorkspaceEntity.Builder<SolutionPointerEntity> {
        val modifiable = SolutionPointerEntityImpl.Builder(null)
        modifiable.diff = diff
        modifiable.id = createEntityId()
        return modifiable
    }

    /**
     * The lambda hands this data object itself to the entity, and also the snapshot that the
     * entity's solutionEntity getter queries.
     */
    override fun createEntity(snapshot: EntityStorageInstrumentation): SolutionPointerEntity {
        val entityId = createEntityId()
        return snapshot.initializeEntity(entityId) {
            val entity = SolutionPointerEntityImpl(this)
            entity.snapshot = snapshot
            entity.id = entityId
            entity
        }
    }

    /**
     * The string must be exactly the full name of SolutionPointerEntity, and the cast throws if
     * the lookup returns anything other than EntityMetadata.
     */
    override fun getMetadata(): EntityMetadata {
        return MetadataStorageImpl.getMetadataByTypeFqn("com.jetbrains.rider.projectView.workspace.SolutionPointerEntity") as EntityMetadata
    }

    override fun getEntityInterface(): Class<out WorkspaceEntity> {
        return SolutionPointerEntity::class.java
    }

    /**
     * The new builder carries only the source. The solution link is not copied, and the parents
     * are ignored.
     */
    override fun createDetachedEntity(parents: List<WorkspaceEntity.Builder<*>>): WorkspaceEntity.Builder<*> {
        return SolutionPointerEntityType(entitySource)
    }

    /**
     * Empty, so the pointer can be stored without any parent.
     */
    override fun getRequiredParents(): List<Class<out WorkspaceEntity>> {
        val res = ArrayList<Class<out WorkspaceEntity>>()
        return res
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (this::class != other::class) return false

        other as SolutionPointerEntityData

        if (this.entitySource != other.entitySource) return false
        return true
    }

    /**
     * With no field besides the source, any two instances of this class are equal here.
     */
    override fun equalsIgnoringEntitySource(other: Any?): Boolean {
        if (other == null) return false
        if (this::class != other::class) return false
        return true
    }

    /**
     * Consistent with equals, which compares only the source.
     */
    override fun hashCode(): Int {
        return entitySource.hashCode()
    }

    /**
     * Every instance gets the class's hash, which matches equalsIgnoringEntitySource treating all
     * instances as equal.
     */
    override fun hashCodeIgnoringEntitySource(): Int {
        return javaClass.hashCode()
    }
}
