// Stand-in for the IDE platform's workspace model (host): the list type entity builders hold.
package com.intellij.platform.workspace.storage.impl.containers

class MutableWorkspaceList<E>(private val list: MutableList<E>) : MutableList<E> by list {
    override fun equals(other: Any?) = list == other
    override fun hashCode() = list.hashCode()
    override fun toString() = list.toString()
}

fun <T> List<T>.toMutableWorkspaceList(): MutableWorkspaceList<T> = MutableWorkspaceList(toMutableList())
