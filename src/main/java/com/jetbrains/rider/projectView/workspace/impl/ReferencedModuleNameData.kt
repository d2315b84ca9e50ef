/*
 * Keeps the one field of a ReferencedModuleName, its name, together with its entity source, and
 * turns that data into entities. wrapAsModifiable gives a Builder attached to a mutable storage.
 * createEntity gives a read-only ReferencedModuleNameImpl that reads this same data object inside
 * a snapshot. createDetachedEntity gives a new, unattached builder. Two comparisons are kept:
 * equals and hashCode use the source and the name, while the IgnoringEntitySource pair uses the
 * name alone.
 */
package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityData
import com.intellij.platform.workspace.storage.instrumentation.EntityStorageInstrumentation
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import com.jetbrains.rider.projectView.workspace.ReferencedModuleName
import com.jetbrains.rider.projectView.workspace.ReferencedModuleNameType

/**
 * Field storage behind ReferencedModuleName; its symbolic id is made from the name.
 */
class ReferencedModuleNameData : WorkspaceEntityData<ReferencedModuleName>() {
    /**
     * Reading this before it is set throws UninitializedPropertyAccessException, and equals,
     * hashCode and createDetachedEntity all read it.
     */
    lateinit var name: String

    /**
     * Lets the Builder's checkInitialization test the field without triggering the exception an
     * unset lateinit read throws.
     */
    internal fun isNameInitialized(): Boolean = ::name.isInitialized

    override fun wrapAsModifiable(diff: MutableEntityStorage): WorkspaceEntity.Builder<ReferencedModuleName> {
        // The builder gets no data object of its own here; the storage and the id set next are
        // what tie it to this entry.
        val modifiable = ReferencedModuleNameImpl.Builder(null)
        modifiable.diff = diff
        modifiable.id = createEntityId()
        return modifiable
    }

    override fun createEntity(snapshot: EntityStorageInstrumentation): ReferencedModuleName {
        val entityId = createEntityId()
        // The lambda passes this data object itself to the entity, so the entity's getters read
        // these fields.
        return snapshot.initializeEntity(entityId) {
            val entity = ReferencedModuleNameImpl(this)
            entity.snapshot = snapshot
            entity.id = entityId
            entity
        }
    }

    override fun getMetadata(): EntityMetadata {
        // The string must match the entity interface's full name exactly, or the lookup misses.
        // The cast throws if what comes back is not EntityMetadata.
        return MetadataStorageImpl.getMetadataByTypeFqn("com.jetbrains.rider.projectView.workspace.ReferencedModuleName") as EntityMetadata
    }

    override fun getEntityInterface(): Class<out WorkspaceEntity> {
        return ReferencedModuleName::class.java
    }

    /**
     * The parents are ignored because this entity needs none. The name must already be set, or the
     * lateinit read throws.
     */
    override fun createDetachedEntity(parents: List<WorkspaceEntity.Builder<*>>): WorkspaceEntity.Builder<*> {
        return ReferencedModuleNameType(name, entitySource)
    }

    /**
     * Empty, so this entity can be stored without any parent.
     */
    override fun getRequiredParents(): List<Class<out WorkspaceEntity>> {
        val res = ArrayList<Class<out WorkspaceEntity>>()
        return res
    }

    /**
     * Equal only for the same class, source and name. For example, name "A" under two different
     * sources is unequal here but equal in equalsIgnoringEntitySource.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (this::class != other::class) return false

        other as ReferencedModuleNameData

        if (this.entitySource != other.entitySource) return false
        if (this.name != other.name) return false
        return true
    }

    override fun equalsIgnoringEntitySource(other: Any?): Boolean {
        if (other == null) return false
        if (this::class != other::class) return false

        other as ReferencedModuleNameData

        if (this.name != other.name) return false
        return true
    }

    /**
     * For example, the result is 31 * hash(source) + hash(name), so objects that are equal in
     * equals hash alike.
     */
    override fun hashCode(): Int {
        var result = entitySource.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun hashCodeIgnoringEntitySource(): Int {
        // Uses the class's hash in place of the source's, so data objects with the same name hash
        // alike whatever their source, which matches equalsIgnoringEntitySource.
        var result = javaClass.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }
}
