// Stand-in for the IDE platform's workspace model (host): the in-memory storage. Each entity is a
// data object under an id; links between entities, the urls they index and external data are kept
// beside them by id. A mutable storage copies a data object before it changes it, so snapshots
// taken earlier keep their values.
package com.intellij.platform.workspace.storage.impl

import com.intellij.platform.workspace.storage.ConnectionId
import com.intellij.platform.workspace.storage.EntityChange
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.ExternalEntityMapping
import com.intellij.platform.workspace.storage.ExternalMappingKey
import com.intellij.platform.workspace.storage.ImmutableEntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.MutableExternalEntityMapping
import com.intellij.platform.workspace.storage.SymbolicEntityId
import com.intellij.platform.workspace.storage.VirtualFileUrlIndex
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.WorkspaceEntityWithSymbolicId
import com.intellij.platform.workspace.storage.instrumentation.EntityStorageInstrumentation
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

/**
 * Keeps each entity, link, url list and external value in plain maps keyed by EntityId and answers
 * each query by scanning those maps, where the platform's storage keeps indexes for them; the
 * results are the same, but lookups here get slower as the storage grows.
 */
data class EntityId(val entityClass: Class<out WorkspaceEntity>, val arrayId: Int) {
    override fun toString() = "${entityClass.simpleName}#$arrayId"
}

/** The fields of one entity. */
abstract class WorkspaceEntityData<E : WorkspaceEntity> : Cloneable {
    lateinit var entitySource: EntitySource

    /** Given by the storage the entity is added to. */
    var id: Int = -1

    fun isEntitySourceInitialized(): Boolean = ::entitySource.isInitialized

    fun createEntityId(): EntityId = EntityId(getEntityInterface(), id)

    abstract fun wrapAsModifiable(diff: MutableEntityStorage): WorkspaceEntity.Builder<E>
    abstract fun createEntity(snapshot: EntityStorageInstrumentation): E
    abstract fun getMetadata(): EntityMetadata
    abstract fun getEntityInterface(): Class<out WorkspaceEntity>
    abstract fun createDetachedEntity(parents: List<WorkspaceEntity.Builder<*>>): WorkspaceEntity.Builder<*>
    abstract fun getRequiredParents(): List<Class<out WorkspaceEntity>>
    abstract fun equalsIgnoringEntitySource(other: Any?): Boolean
    abstract fun hashCodeIgnoringEntitySource(): Int

    @Suppress("UNCHECKED_CAST")
    public override fun clone(): WorkspaceEntityData<E> = super.clone() as WorkspaceEntityData<E>
}

/** An entity read from a storage; two are equal when they have the same id. */
abstract class WorkspaceEntityBase(private val currentEntityData: WorkspaceEntityData<out WorkspaceEntity>) : WorkspaceEntity {
    lateinit var snapshot: EntityStorageInstrumentation
    lateinit var id: EntityId

    /** Reads are not tracked: nothing here caches queries. */
    protected fun readField(fieldName: String) {}

    abstract fun connectionIdList(): List<ConnectionId>

    override fun equals(other: Any?) = other is WorkspaceEntityBase && other.id == id
    override fun hashCode() = id.hashCode()
    override fun toString() = "$id (${currentEntityData.entitySource})"
}

/**
 * A builder: either new, holding its own data and the links set on it until it is added, or tied
 * to a mutable storage ([diff]) and an entity there, writing through to it.
 */
abstract class ModifiableWorkspaceEntityBase<T : WorkspaceEntity, E : WorkspaceEntityData<T>>(var currentEntityData: E?) : WorkspaceEntity.Builder<T> {
    var diff: MutableEntityStorage? = null
    var id: EntityId? = null
    val changedProperty: MutableSet<String> = LinkedHashSet()

    private val parentLinks = LinkedHashMap<ConnectionId, ModifiableWorkspaceEntityBase<*, *>?>()
    private val childLinks = LinkedHashMap<ConnectionId, List<ModifiableWorkspaceEntityBase<*, *>>>()

    private val storage: MutableEntityStorageImpl? get() = diff as MutableEntityStorageImpl?

    abstract fun applyToBuilder(builder: MutableEntityStorage)
    abstract fun connectionIdList(): List<ConnectionId>
    abstract fun relabel(dataSource: WorkspaceEntity, parents: Set<WorkspaceEntity>?)
    abstract fun getEntityClass(): Class<T>

    @Suppress("UNCHECKED_CAST")
    fun getEntityData(forWrite: Boolean = false): E = currentEntityData ?: storage!!.entityDataFor(id!!, forWrite) as E

    fun existsInBuilder(builder: MutableEntityStorage): Boolean = id?.let { (builder as MutableEntityStorageImpl).contains(it) } ?: false

    protected fun addToBuilder() {
        storage!!.addEntityData(currentEntityData!!)
    }

    protected fun checkModificationAllowed() {
        check(storage?.committed != true) { "The storage of ${getEntityClass().simpleName} is committed already; change it in a new update" }
    }

    protected fun index(builder: WorkspaceEntity.Builder<*>, field: String, url: VirtualFileUrl?) =
        index(builder, field, listOfNotNull(url))

    protected fun index(builder: WorkspaceEntity.Builder<*>, field: String, urls: List<VirtualFileUrl>) {
        val self = builder as ModifiableWorkspaceEntityBase<*, *>
        (self.diff as MutableEntityStorageImpl).indexUrls(self.id!!, field, urls.toList())
    }

    /** Links set on this builder before it was added are made in [builder] now. */
    protected fun processLinkedEntities(builder: MutableEntityStorage) {
        parentLinks.forEach { (connection, parent) -> setParentLink(connection, parent) }
        childLinks.forEach { (connection, children) -> setChildrenLinks(connection, children) }
        parentLinks.clear()
        childLinks.clear()
    }

    protected fun updateChildToParentReferences(parents: Set<WorkspaceEntity>?) {
        val storage = storage ?: return
        for (parent in parents.orEmpty()) {
            val parentId = (parent as WorkspaceEntityBase).id
            connectionIdList().filter { it.childClass == getEntityClass() && it.parentClass.isAssignableFrom(parentId.entityClass) }
                .forEach { storage.setParent(it, id!!, parentId) }
        }
    }

    /** This builder's parent over [connection]: a builder of it, or null. */
    @Suppress("UNCHECKED_CAST")
    protected fun <B> parentLink(connection: ConnectionId): B? {
        val storage = storage ?: return parentLinks[connection] as B?
        return storage.parentOf(connection, id!!)?.let { storage.entityData(it).wrapAsModifiable(storage) } as B?
    }

    @Suppress("UNCHECKED_CAST")
    protected fun <B> childrenLinks(connection: ConnectionId): List<B> {
        val storage = storage ?: return childLinks[connection].orEmpty() as List<B>
        return storage.childrenOf(connection, id!!).map { storage.entityData(it).wrapAsModifiable(storage) as B }
    }

    protected fun setParentLink(connection: ConnectionId, parent: WorkspaceEntity.Builder<*>?) {
        val parentBuilder = parent as ModifiableWorkspaceEntityBase<*, *>?
        val storage = storage ?: return run { parentLinks[connection] = parentBuilder }
        if (parentBuilder != null && parentBuilder.diff == null) storage.addEntity(parentBuilder)
        storage.setParent(connection, id!!, parentBuilder?.id)
    }

    /**
     * The children over [connection] become [children]; children left out are removed, or only
     * unlinked where a child may have no parent.
     */
    protected fun setChildrenLinks(connection: ConnectionId, children: List<WorkspaceEntity.Builder<*>>) {
        val childBuilders = children.map { it as ModifiableWorkspaceEntityBase<*, *> }
        val storage = storage ?: return run { childLinks[connection] = childBuilders }
        val kept = childBuilders.mapNotNull { it.id }.toSet()
        storage.childrenOf(connection, id!!).filter { it !in kept }.forEach {
            if (connection.isParentNullable) storage.setParent(connection, it, null) else storage.removeById(it)
        }
        for (child in childBuilders) {
            if (child.diff == null) {
                child.parentLinks[connection] = this
                storage.addEntity(child)
            } else {
                storage.setParent(connection, child.id!!, id!!)
            }
        }
    }
}

abstract class EntityStorageBase internal constructor(
    internal val entitiesById: LinkedHashMap<EntityId, WorkspaceEntityData<*>>,
    /** Per connection: child id to parent id, in the order the links were made. */
    internal val links: HashMap<ConnectionId, LinkedHashMap<EntityId, EntityId>>,
    /** Per entity: the urls each field indexes. */
    internal val urls: LinkedHashMap<EntityId, Map<String, List<VirtualFileUrl>>>,
    internal val mappings: HashMap<String, LinkedHashMap<EntityId, Any>>,
) : EntityStorageInstrumentation {
    internal fun contains(id: EntityId) = id in entitiesById

    internal fun entityData(id: EntityId): WorkspaceEntityData<*> = entitiesById[id] ?: throw IllegalStateException("No entity $id in this storage")

    internal fun entityOf(id: EntityId): WorkspaceEntity = entityData(id).createEntity(this)

    internal fun parentOf(connection: ConnectionId, child: EntityId): EntityId? = links[connection]?.get(child)

    internal fun childrenOf(connection: ConnectionId, parent: EntityId): List<EntityId> =
        links[connection]?.filterValues { it == parent }?.keys?.toList().orEmpty()

    /**
     * Makes a new entity object on every read, where the platform's snapshot caches one per id.
     * Entities compare by id, so equality still holds between two reads of the same entity.
     */
    override fun <T : WorkspaceEntity> initializeEntity(entityId: EntityId, newInstance: () -> T): T = newInstance()

    @Suppress("UNCHECKED_CAST")
    override fun <Child : WorkspaceEntity> getChildren(connectionId: ConnectionId, parent: WorkspaceEntity): List<Child> =
        childrenOf(connectionId, (parent as WorkspaceEntityBase).id).map { entityOf(it) as Child }

    @Suppress("UNCHECKED_CAST")
    override fun <Parent : WorkspaceEntity> getParent(connectionId: ConnectionId, child: WorkspaceEntity): Parent? =
        parentOf(connectionId, (child as WorkspaceEntityBase).id)?.let { entityOf(it) as Parent }

    override fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E> =
        entitiesById.values.filter { entityClass.isAssignableFrom(it.getEntityInterface()) }.map { entityClass.cast(it.createEntity(this)) }.asSequence()

    override fun <E : WorkspaceEntityWithSymbolicId> resolve(id: SymbolicEntityId<E>): E? {
        @Suppress("UNCHECKED_CAST")
        return entities(WorkspaceEntityWithSymbolicId::class.java).firstOrNull { it.symbolicId == id } as E?
    }

    override fun <T> getExternalMapping(identifier: ExternalMappingKey<T>): ExternalEntityMapping<T> = ExternalMapping(identifier.name)

    override val virtualFileUrlIndex: VirtualFileUrlIndex = object : VirtualFileUrlIndex {
        override fun findEntitiesByUrl(fileUrl: VirtualFileUrl): Sequence<WorkspaceEntity> =
            urls.filterValues { fields -> fields.values.any { fileUrl in it } }.keys.map { entityOf(it) }.asSequence()
    }

    internal fun copyLinks() = HashMap(links.mapValues { LinkedHashMap(it.value) })
    internal fun copyMappings() = HashMap(mappings.mapValues { LinkedHashMap(it.value) })

    internal open inner class ExternalMapping<T>(private val name: String) : MutableExternalEntityMapping<T> {
        override fun getEntities(data: T): List<WorkspaceEntity> = mappings[name]?.filterValues { it == data }?.keys?.map { entityOf(it) }.orEmpty()

        @Suppress("UNCHECKED_CAST")
        override fun getDataByEntity(entity: WorkspaceEntity): T? = mappings[name]?.get((entity as WorkspaceEntityBase).id) as T?

        override fun addMapping(entity: WorkspaceEntity, data: T) {
            val id = (entity as WorkspaceEntityBase).id
            check(contains(id)) { "$entity is not in this storage" }
            mappings.getOrPut(name) { LinkedHashMap() }[id] = data as Any
        }

        @Suppress("UNCHECKED_CAST")
        override fun removeMapping(entity: WorkspaceEntity): T? = mappings[name]?.remove((entity as WorkspaceEntityBase).id) as T?
    }
}

class ImmutableEntityStorageImpl internal constructor(
    entities: LinkedHashMap<EntityId, WorkspaceEntityData<*>>,
    links: HashMap<ConnectionId, LinkedHashMap<EntityId, EntityId>>,
    urls: LinkedHashMap<EntityId, Map<String, List<VirtualFileUrl>>>,
    mappings: HashMap<String, LinkedHashMap<EntityId, Any>>,
    internal val nextId: Int,
) : EntityStorageBase(entities, links, urls, mappings), ImmutableEntityStorage {
    override fun <T> getExternalMapping(identifier: ExternalMappingKey<T>): ExternalEntityMapping<T> {
        val mapping = super.getExternalMapping(identifier)
        return object : ExternalEntityMapping<T> by mapping {}
    }

    companion object {
        val EMPTY = ImmutableEntityStorageImpl(LinkedHashMap(), HashMap(), LinkedHashMap(), HashMap(), 0)
    }
}

class MutableEntityStorageImpl internal constructor(
    entities: LinkedHashMap<EntityId, WorkspaceEntityData<*>>,
    links: HashMap<ConnectionId, LinkedHashMap<EntityId, EntityId>>,
    urls: LinkedHashMap<EntityId, Map<String, List<VirtualFileUrl>>>,
    mappings: HashMap<String, LinkedHashMap<EntityId, Any>>,
    private var nextId: Int,
) : EntityStorageBase(entities, links, urls, mappings), MutableEntityStorage {
    constructor() : this(LinkedHashMap(), HashMap(), LinkedHashMap(), HashMap(), 0)

    /** Data objects made or copied by this storage, which it may change in place. */
    private val owned = HashSet<EntityId>()

    /** What changed since this storage was made, in order. */
    val changes = ArrayList<Pair<Class<out WorkspaceEntity>, EntityChange<*>>>()

    /** Set once the update this storage was made for is over. */
    @Volatile
    var committed = false

    internal fun addEntityData(data: WorkspaceEntityData<*>) {
        data.id = nextId++
        val id = data.createEntityId()
        entitiesById[id] = data
        owned.add(id)
        changes.add(data.getEntityInterface() to EntityChange.Added(data.createEntity(this)))
    }

    internal fun entityDataFor(id: EntityId, forWrite: Boolean): WorkspaceEntityData<*> {
        val data = entityData(id)
        if (!forWrite || id in owned) return data
        return data.clone().also { entitiesById[id] = it; owned.add(id) }
    }

    internal fun indexUrls(id: EntityId, field: String, fieldUrls: List<VirtualFileUrl>) {
        urls[id] = urls[id].orEmpty() + (field to fieldUrls)
    }

    internal fun setParent(connection: ConnectionId, child: EntityId, parent: EntityId?) {
        val map = links.getOrPut(connection) { LinkedHashMap() }
        if (parent == null) {
            map.remove(child)
            return
        }
        if (connection.connectionType == ConnectionId.ConnectionType.ONE_TO_ONE) map.entries.removeIf { it.value == parent && it.key != child }
        if (map[child] != parent) {
            map.remove(child)
            map[child] = parent
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : WorkspaceEntity> addEntity(entity: WorkspaceEntity.Builder<T>): T {
        val builder = entity as ModifiableWorkspaceEntityBase<T, *>
        builder.applyToBuilder(this)
        return entityOf(builder.id!!) as T
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : WorkspaceEntity, M : WorkspaceEntity.Builder<T>> modifyEntity(clazz: Class<M>, entity: T, modification: M.() -> Unit): T {
        val id = (entity as WorkspaceEntityBase).id
        val before = entityData(id).clone()
        val builder = clazz.cast(entityData(id).wrapAsModifiable(this))
        builder.modification()
        val after = entityOf(id) as T
        if ((builder as ModifiableWorkspaceEntityBase<*, *>).changedProperty.isNotEmpty()) {
            changes.add(before.getEntityInterface() to EntityChange.Replaced(before.createEntity(this), after))
        }
        return after
    }

    override fun removeEntity(e: WorkspaceEntity): Boolean {
        val id = (e as WorkspaceEntityBase).id
        if (!contains(id)) return false
        removeById(id)
        return true
    }

    internal fun removeById(id: EntityId) {
        val data = entitiesById[id] ?: return
        val old = data.createEntity(this)
        for ((_, map) in links) {
            map.filterValues { it == id }.keys.toList().forEach { removeById(it) }
        }
        links.values.forEach { it.remove(id) }
        entitiesById.remove(id)
        urls.remove(id)
        mappings.values.forEach { it.remove(id) }
        owned.remove(id)
        changes.add(data.getEntityInterface() to EntityChange.Removed(old))
    }

    override fun <T> getMutableExternalMapping(identifier: ExternalMappingKey<T>): MutableExternalEntityMapping<T> = ExternalMapping(identifier.name)

    /**
     * Removes every entity whose source passes the filter, then adds each passing entity of
     * replaceWith as a new copy with a new id. Entities that did not change are therefore reported
     * as Removed and then Added. The platform's replaceBySource instead matches equal entities and
     * keeps them in place.
     */
    override fun replaceBySource(sourceFilter: (EntitySource) -> Boolean, replaceWith: EntityStorage) {
        val other = replaceWith as EntityStorageBase
        entitiesById.values.filter { sourceFilter(it.entitySource) }.map { it.createEntityId() }.forEach { removeById(it) }
        val newIds = HashMap<EntityId, EntityId>()
        for ((oldId, data) in other.entitiesById.entries.toList()) {
            if (!sourceFilter(data.entitySource)) continue
            val copy = data.clone()
            addEntityData(copy)
            newIds[oldId] = copy.createEntityId()
        }
        for ((connection, map) in other.links) {
            for ((child, parent) in map) {
                setParent(connection, newIds[child] ?: continue, newIds[parent] ?: continue)
            }
        }
        for ((oldId, fields) in other.urls) newIds[oldId]?.let { urls[it] = fields }
        for ((name, map) in other.mappings) {
            for ((oldId, value) in map) newIds[oldId]?.let { mappings.getOrPut(name) { LinkedHashMap() }[it] = value }
        }
    }

    override fun toSnapshot(): ImmutableEntityStorage {
        owned.clear()
        return ImmutableEntityStorageImpl(LinkedHashMap(entitiesById), copyLinks(), LinkedHashMap(urls), copyMappings(), nextId)
    }

    companion object {
        fun from(storage: ImmutableEntityStorage): MutableEntityStorageImpl {
            val source = storage as ImmutableEntityStorageImpl
            return MutableEntityStorageImpl(LinkedHashMap(source.entitiesById), source.copyLinks(), LinkedHashMap(source.urls), source.copyMappings(), source.nextId)
        }
    }
}
