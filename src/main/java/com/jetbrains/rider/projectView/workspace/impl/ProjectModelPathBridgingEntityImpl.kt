/*
 * Gives the read-only view of a bridge and its builder. The view reads urls from its data object.
 * It finds the node it belongs to as the parent along the one-to-one connection declared in
 * ProjectModelEntityImpl. The builder records each change and keeps the urls index current once it
 * is attached to a storage. When applied to a storage, the builder indexes urls, links related
 * entities, and then checks that the source, the urls and the node link were all set.
 */
package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.platform.workspace.storage.ConnectionId
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.GeneratedCodeApiVersion
import com.intellij.platform.workspace.storage.GeneratedCodeImplVersion
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.ModifiableWorkspaceEntityBase
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityBase
import com.intellij.platform.workspace.storage.impl.containers.toMutableWorkspaceList
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelEntityBuilder
import com.jetbrains.rider.projectView.workspace.ProjectModelPathBridgingEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelPathBridgingEntityBuilder
import com.jetbrains.rider.projectView.workspace.impl.ProjectModelEntityImpl.Companion.BRIDGE_CONNECTION_ID

@GeneratedCodeApiVersion(3)
@GeneratedCodeImplVersion(7)
class ProjectModelPathBridgingEntityImpl(private val dataSource: ProjectModelPathBridgingEntityData) : ProjectModelPathBridgingEntity, WorkspaceEntityBase(dataSource) {

    private companion object {
        /**
         * Only the bridge connection is listed, since a bridge's one link is to its node.
         */
        private val connections = listOf<ConnectionId>(BRIDGE_CONNECTION_ID)
    }

    override val urls: List<VirtualFileUrl>
        get() {
            readField("urls")
            // Returns the data object's list itself, not a copy.
            return dataSource.urls
        }

    /**
     * The !! throws if the bridge has no node. The builder raises an error when it is added
     * without a node link.
     */
    override val bridgesFrom: ProjectModelEntity
        get() = snapshot.getParent(BRIDGE_CONNECTION_ID, this)!!

    override val entitySource: EntitySource
        get() {
            readField("entitySource")
            return dataSource.entitySource
        }

    override fun connectionIdList(): List<ConnectionId> {
        return connections
    }


    class Builder(result: ProjectModelPathBridgingEntityData?) : ModifiableWorkspaceEntityBase<ProjectModelPathBridgingEntity, ProjectModelPathBridgingEntityData>(
      result), ProjectModelPathBridgingEntityBuilder {
        constructor() : this(ProjectModelPathBridgingEntityData())

        /**
         * Applying the builder to the storage it is already in just repoints diff. A builder from
         * another storage is an error.
         */
        override fun applyToBuilder(builder: MutableEntityStorage) {
            if (this.diff != null) {
                if (existsInBuilder(builder)) {
                    this.diff = builder
                    return
                }
                else {
                    error("Entity ProjectModelPathBridgingEntity is already created in a different builder")
                }
            }
            this.diff = builder
            addToBuilder()
            this.id = getEntityData().createEntityId()
            this.currentEntityData = null
            // checkInitialization comes last, so a missing node link is reported only after the
            // bridge has been added to the storage.
            index(this, "urls", this.urls)
            processLinkedEntities(builder)
            checkInitialization()
        }

        private fun checkInitialization() {
            if (!getEntityData().isEntitySourceInitialized()) {
                error("Field WorkspaceEntity#entitySource should be initialized")
            }
            if (!getEntityData().isUrlsInitialized()) {
                error("Field ProjectModelPathBridgingEntity#urls should be initialized")
            }
            // Unlike a node's parent, this link is required. For example, a copy made by
            // createDetachedEntity without exactly one node parent fails here.
            if (parentLink<ProjectModelEntityBuilder>(BRIDGE_CONNECTION_ID) == null) {
                error("Field ProjectModelPathBridgingEntity#bridgesFrom should be initialized")
            }
        }

        override fun connectionIdList(): List<ConnectionId> {
            return connections
        }

        /**
         * Copies the source and urls only where they differ, with the list as a new one, then
         * hands parents to updateChildToParentReferences.
         */
        override fun relabel(dataSource: WorkspaceEntity, parents: Set<WorkspaceEntity>?) {
            dataSource as ProjectModelPathBridgingEntity
            if (this.entitySource != dataSource.entitySource) this.entitySource = dataSource.entitySource
            if (this.urls != dataSource.urls) this.urls = dataSource.urls.toMutableWorkspaceList()
            updateChildToParentReferences(parents)
        }

        override var entitySource: EntitySource
            get() = getEntityData().entitySource
            set(value) {
                checkModificationAllowed()
                getEntityData(true).entitySource = value
                changedProperty.add("entitySource")
            }

        /**
         * Replacing the list updates the urls index only if the builder is attached; otherwise
         * applyToBuilder indexes it later.
         */
        override var urls: MutableList<VirtualFileUrl>
            get() = getEntityData().urls
            set(value) {
                checkModificationAllowed()
                getEntityData(true).urls = value
                changedProperty.add("urls")
                val _diff = diff
                if (_diff != null) index(this, "urls", value)
            }

        /**
         * Reading this before a node is linked raises an error rather than returning null. Setting
         * it links the bridge to that node.
         */
        override var bridgesFrom: ProjectModelEntityBuilder
            get() = parentLink(BRIDGE_CONNECTION_ID) ?: error("Field ProjectModelPathBridgingEntity#bridgesFrom is not set")
            set(value) {
                checkModificationAllowed()
                setParentLink(BRIDGE_CONNECTION_ID, value)
                changedProperty.add("bridgesFrom")
            }

        override fun getEntityClass(): Class<ProjectModelPathBridgingEntity> = ProjectModelPathBridgingEntity::class.java
    }

}
