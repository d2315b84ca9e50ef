// Stand-in for the IDE platform (host): the external-system project model: the id of a build
// system, typed keys for the data an import yields, and the tree of data nodes it is returned in.
package com.intellij.openapi.externalSystem.model

import com.intellij.openapi.externalSystem.model.project.ProjectData

class ProjectSystemId(val id: String, val readableName: String = id) {
    override fun equals(other: Any?) = other is ProjectSystemId && other.id == id
    override fun hashCode() = id.hashCode()
    override fun toString() = id
}

/** The key of one kind of data; data of a lower [processingWeight] is imported first. */
class Key<T : Any>(val dataType: String, val processingWeight: Int) {
    override fun equals(other: Any?) = other is Key<*> && other.dataType == dataType
    override fun hashCode() = dataType.hashCode()
    override fun toString() = dataType.substringAfterLast('.')

    companion object {
        @JvmStatic
        fun <T : Any> create(dataClass: Class<T>, processingWeight: Int) = Key<T>(dataClass.name, processingWeight)
    }
}

object ProjectKeys {
    @JvmField
    val PROJECT = Key.create(ProjectData::class.java, 50)
}

/** A node of imported data, with its children. */
class DataNode<T : Any>(val key: Key<T>, val data: T, parent: DataNode<*>?) {
    var parent: DataNode<*>? = parent
        private set

    private val childList = mutableListOf<DataNode<*>>()

    val children: List<DataNode<*>> get() = childList

    fun <C : Any> createChild(key: Key<C>, data: C): DataNode<C> = DataNode(key, data, this).also { childList.add(it) }

    fun addChild(child: DataNode<*>) {
        child.parent = this
        childList.add(child)
    }

    /** The first child holding data of [key]. */
    @Suppress("UNCHECKED_CAST")
    fun <C : Any> findChild(key: Key<C>): DataNode<C>? = childList.firstOrNull { it.key == key } as DataNode<C>?

    override fun toString() = "$key: $data"
}
