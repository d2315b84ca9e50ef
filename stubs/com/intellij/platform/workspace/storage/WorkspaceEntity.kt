// Stand-in for the IDE platform's workspace model (host): entities, their builders and sources,
// entity types and the links between entity types. Kept plain: an in-memory store.
package com.intellij.platform.workspace.storage

import com.intellij.platform.workspace.storage.impl.MutableEntityStorageImpl
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityBase

/** Where an entity comes from; a storage can replace all entities of some sources at once. */
interface EntitySource

interface WorkspaceEntity {
    val entitySource: EntitySource

    /** A new entity being filled in, or an entity of a mutable storage being changed. */
    interface Builder<T : WorkspaceEntity> {
        var entitySource: EntitySource
    }
}

/** An id an entity can be found by, the same for equal ids in any storage. */
interface SymbolicEntityId<out E : WorkspaceEntityWithSymbolicId> {
    val presentableName: String
}

interface WorkspaceEntityWithSymbolicId : WorkspaceEntity {
    val symbolicId: SymbolicEntityId<WorkspaceEntityWithSymbolicId>
}

@Retention(AnnotationRetention.RUNTIME)
annotation class GeneratedCodeApiVersion(val version: Int)

@Retention(AnnotationRetention.RUNTIME)
annotation class GeneratedCodeImplVersion(val version: Int)

/** A link from a parent entity type to its child entity type. */
data class ConnectionId(
    val parentClass: Class<out WorkspaceEntity>,
    val childClass: Class<out WorkspaceEntity>,
    val connectionType: ConnectionType,
    val isParentNullable: Boolean,
) {
    enum class ConnectionType { ONE_TO_ONE, ONE_TO_MANY }

    companion object {
        fun create(parent: Class<out WorkspaceEntity>, child: Class<out WorkspaceEntity>, type: ConnectionType, isParentNullable: Boolean) =
            ConnectionId(parent, child, type, isParentNullable)
    }
}

/** The type of an entity: makes new builders of its implementation. */
abstract class EntityType<T : WorkspaceEntity, B : WorkspaceEntity.Builder<T>> {
    abstract val entityClass: Class<T>
    abstract fun getEntityImplBuilderClass(): Class<*>

    @Suppress("UNCHECKED_CAST")
    fun builder(): B = getEntityImplBuilderClass().getDeclaredConstructor().newInstance() as B
}

/** A builder of [this] entity in [storage], to link a new entity to it. */
@Suppress("UNCHECKED_CAST")
fun <T : WorkspaceEntity> T.builderFrom(storage: MutableEntityStorage): WorkspaceEntity.Builder<T> =
    (storage as MutableEntityStorageImpl).entityData((this as WorkspaceEntityBase).id).wrapAsModifiable(storage) as WorkspaceEntity.Builder<T>

/** The name external data is kept under, beside the entities. */
class ExternalMappingKey<T> private constructor(val name: String) {
    override fun toString() = name

    companion object {
        fun <T> create(name: String) = ExternalMappingKey<T>(name)
    }
}

interface ExternalEntityMapping<T> {
    fun getEntities(data: T): List<WorkspaceEntity>
    fun getDataByEntity(entity: WorkspaceEntity): T?
}

interface MutableExternalEntityMapping<T> : ExternalEntityMapping<T> {
    fun addMapping(entity: WorkspaceEntity, data: T)
    fun removeMapping(entity: WorkspaceEntity): T?
}

interface VirtualFileUrlIndex {
    fun findEntitiesByUrl(fileUrl: com.intellij.platform.workspace.storage.url.VirtualFileUrl): Sequence<WorkspaceEntity>
}

interface EntityStorage {
    fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E>
    fun <E : WorkspaceEntityWithSymbolicId> resolve(id: SymbolicEntityId<E>): E?
    fun <T> getExternalMapping(identifier: ExternalMappingKey<T>): ExternalEntityMapping<T>
    val virtualFileUrlIndex: VirtualFileUrlIndex
}

/** A snapshot: it never changes. */
interface ImmutableEntityStorage : EntityStorage

interface MutableEntityStorage : EntityStorage {
    infix fun <T : WorkspaceEntity> addEntity(entity: WorkspaceEntity.Builder<T>): T
    fun <T : WorkspaceEntity, M : WorkspaceEntity.Builder<T>> modifyEntity(clazz: Class<M>, entity: T, modification: M.() -> Unit): T

    /** Removes the entity and, with it, its children; false when it is not here. */
    fun removeEntity(e: WorkspaceEntity): Boolean
    fun <T> getMutableExternalMapping(identifier: ExternalMappingKey<T>): MutableExternalEntityMapping<T>

    /**
     * Removes every entity whose source passes [sourceFilter] and copies in those of [replaceWith],
     * with their links among themselves, their urls and their external data.
     */
    fun replaceBySource(sourceFilter: (EntitySource) -> Boolean, replaceWith: EntityStorage)
    fun toSnapshot(): ImmutableEntityStorage

    companion object {
        fun create(): MutableEntityStorage = MutableEntityStorageImpl()
        fun from(storage: ImmutableEntityStorage): MutableEntityStorage = MutableEntityStorageImpl.from(storage)
    }
}

sealed class EntityChange<T : WorkspaceEntity> {
    class Added<T : WorkspaceEntity>(val newEntity: T) : EntityChange<T>()
    class Removed<T : WorkspaceEntity>(val oldEntity: T) : EntityChange<T>()
    class Replaced<T : WorkspaceEntity>(val oldEntity: T, val newEntity: T) : EntityChange<T>()
}

/** One update of a workspace model: the storage before and after it, and what changed. */
class VersionedStorageChange(
    val storageBefore: ImmutableEntityStorage,
    val storageAfter: ImmutableEntityStorage,
    private val changes: List<Pair<Class<out WorkspaceEntity>, EntityChange<*>>>,
) {
    @Suppress("UNCHECKED_CAST")
    fun <T : WorkspaceEntity> getChanges(entityClass: Class<T>): List<EntityChange<T>> =
        changes.filter { entityClass.isAssignableFrom(it.first) }.map { it.second as EntityChange<T> }
}
