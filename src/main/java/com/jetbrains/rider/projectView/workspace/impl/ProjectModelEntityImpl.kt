/*
 * Gives the read-only view of a project model node and its builder. The view reads descriptor, url
 * and alternativeUrls from its data object. It finds parent, children and bridge by asking its
 * snapshot along the two connections declared in the companion. The builder records every change
 * in changedProperty and keeps the url and alternativeUrls indexes current once it is attached to
 * a storage. applyToBuilder attaches it, indexes both url fields, links related builders and then
 * checks the required fields. relabel copies another node's values onto the builder, writing only
 * those that differ.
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
import com.jetbrains.rider.model.RdProjectModelItemDescriptor
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelEntityBuilder
import com.jetbrains.rider.projectView.workspace.ProjectModelPathBridgingEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelPathBridgingEntityBuilder

@GeneratedCodeApiVersion(3)
@GeneratedCodeImplVersion(7)
class ProjectModelEntityImpl(private val dataSource: ProjectModelEntityData) : ProjectModelEntity, WorkspaceEntityBase(dataSource) {

    /**
     * ProjectModelPathBridgingEntityImpl imports BRIDGE_CONNECTION_ID from here, so both sides of
     * the bridge use one connection object.
     */
    internal companion object {
        /** A node and its children; a node without a parent is a root. */
        internal val CHILDREN_CONNECTION_ID = ConnectionId.create(ProjectModelEntity::class.java, ProjectModelEntity::class.java,
                                                                  ConnectionId.ConnectionType.ONE_TO_MANY, true)

        /** A node and the bridge that goes with it. */
        internal val BRIDGE_CONNECTION_ID = ConnectionId.create(ProjectModelEntity::class.java, ProjectModelPathBridgingEntity::class.java,
                                                                ConnectionId.ConnectionType.ONE_TO_ONE, false)

        /**
         * The view and the builder both return this list, since a node takes part in both
         * connections.
         */
        private val connections = listOf<ConnectionId>(CHILDREN_CONNECTION_ID, BRIDGE_CONNECTION_ID)
    }

    override val descriptor: RdProjectModelItemDescriptor
        get() {
            readField("descriptor")
            return dataSource.descriptor
        }

    override val url: VirtualFileUrl?
        get() {
            readField("url")
            return dataSource.url
        }

    /**
     * Returns the data object's list itself, not a copy.
     */
    override val alternativeUrls: List<VirtualFileUrl>
        get() {
            readField("alternativeUrls")
            return dataSource.alternativeUrls
        }

    /**
     * singleOrNull gives null both when no bridge is linked and when several are. The connection
     * is one-to-one, so normally this means no bridge.
     */
    override val possibleBridge: ProjectModelPathBridgingEntity?
        get() = snapshot.getChildren<ProjectModelPathBridgingEntity>(BRIDGE_CONNECTION_ID, this).singleOrNull()

    /**
     * Looked up in the snapshot on each read rather than stored in the data object; null for a
     * root.
     */
    override val parentEntity: ProjectModelEntity?
        get() = snapshot.getParent(CHILDREN_CONNECTION_ID, this)

    override val childrenEntities: List<ProjectModelEntity>
        get() = snapshot.getChildren(CHILDREN_CONNECTION_ID, this)

    override val entitySource: EntitySource
        get() {
            readField("entitySource")
            return dataSource.entitySource
        }

    override fun connectionIdList(): List<ConnectionId> {
        return connections
    }


    class Builder(result: ProjectModelEntityData?) : ModifiableWorkspaceEntityBase<ProjectModelEntity, ProjectModelEntityData>(
      result), ProjectModelEntityBuilder {
        constructor() : this(ProjectModelEntityData())

        /**
         * A builder already attached to a storage may only be applied again to that same storage,
         * where it just repoints diff. Applying it to any other storage raises an error.
         */
        override fun applyToBuilder(builder: MutableEntityStorage) {
            if (this.diff != null) {
                if (existsInBuilder(builder)) {
                    this.diff = builder
                    return
                }
                else {
                    error("Entity ProjectModelEntity is already created in a different builder")
                }
            }
            // checkInitialization runs last, after addToBuilder. So a missing source, descriptor
            // or alternativeUrls is reported as an error only after the storage has already been
            // changed.
            this.diff = builder
            addToBuilder()
            this.id = getEntityData().createEntityId()
            this.currentEntityData = null
            index(this, "url", this.url)
            index(this, "alternativeUrls", this.alternativeUrls)
            processLinkedEntities(builder)
            checkInitialization()
        }

        /**
         * url and the parent link are not checked, because both may be null.
         */
        private fun checkInitialization() {
            if (!getEntityData().isEntitySourceInitialized()) {
                error("Field WorkspaceEntity#entitySource should be initialized")
            }
            if (!getEntityData().isDescriptorInitialized()) {
                error("Field ProjectModelEntity#descriptor should be initialized")
            }
            if (!getEntityData().isAlternativeUrlsInitialized()) {
                error("Field ProjectModelEntity#alternativeUrls should be initialized")
            }
        }

        override fun connectionIdList(): List<ConnectionId> {
            return connections
        }

        /**
         * Each field is written only when it differs, so unchanged fields stay out of
         * changedProperty. The list is copied so the builder does not share the other node's list.
         */
        override fun relabel(dataSource: WorkspaceEntity, parents: Set<WorkspaceEntity>?) {
            dataSource as ProjectModelEntity
            if (this.entitySource != dataSource.entitySource) this.entitySource = dataSource.entitySource
            if (this.descriptor != dataSource.descriptor) this.descriptor = dataSource.descriptor
            if (this.url != dataSource.url) this.url = dataSource.url
            if (this.alternativeUrls != dataSource.alternativeUrls) this.alternativeUrls = dataSource.alternativeUrls.toMutableWorkspaceList()
            updateChildToParentReferences(parents)
        }

        /**
         * Every setter checks that changes are allowed, writes to the data object fetched for
         * writing, and records the field name in changedProperty.
         */
        override var entitySource: EntitySource
            get() = getEntityData().entitySource
            set(value) {
                checkModificationAllowed()
                getEntityData(true).entitySource = value
                changedProperty.add("entitySource")
            }

        override var descriptor: RdProjectModelItemDescriptor
            get() = getEntityData().descriptor
            set(value) {
                checkModificationAllowed()
                getEntityData(true).descriptor = value
                changedProperty.add("descriptor")
            }

        override var url: VirtualFileUrl?
            get() = getEntityData().url
            set(value) {
                checkModificationAllowed()
                getEntityData(true).url = value
                changedProperty.add("url")
                // The index is updated only once the builder is attached. Before that,
                // applyToBuilder indexes whatever value it finds.
                val _diff = diff
                if (_diff != null) index(this, "url", value)
            }

        override var alternativeUrls: MutableList<VirtualFileUrl>
            get() = getEntityData().alternativeUrls
            set(value) {
                checkModificationAllowed()
                getEntityData(true).alternativeUrls = value
                changedProperty.add("alternativeUrls")
                val _diff = diff
                if (_diff != null) index(this, "alternativeUrls", value)
            }

        /**
         * Setting null clears the bridge link, because listOfNotNull turns it into an empty list.
         * A non-null value becomes the one linked bridge.
         */
        override var possibleBridge: ProjectModelPathBridgingEntityBuilder?
            get() = childrenLinks<ProjectModelPathBridgingEntityBuilder>(BRIDGE_CONNECTION_ID).singleOrNull()
            set(value) {
                checkModificationAllowed()
                setChildrenLinks(BRIDGE_CONNECTION_ID, listOfNotNull(value))
                changedProperty.add("possibleBridge")
            }

        /**
         * Writes the same connection that childrenEntities reads from the other side; null makes
         * the node a root.
         */
        override var parentEntity: ProjectModelEntityBuilder?
            get() = parentLink(CHILDREN_CONNECTION_ID)
            set(value) {
                checkModificationAllowed()
                setParentLink(CHILDREN_CONNECTION_ID, value)
                changedProperty.add("parentEntity")
            }

        /**
         * Assigning a list sets all of this node's children along the connection at once.
         */
        override var childrenEntities: List<ProjectModelEntityBuilder>
            get() = childrenLinks(CHILDREN_CONNECTION_ID)
            set(value) {
                checkModificationAllowed()
                setChildrenLinks(CHILDREN_CONNECTION_ID, value)
                changedProperty.add("childrenEntities")
            }

        override fun getEntityClass(): Class<ProjectModelEntity> = ProjectModelEntity::class.java
    }

}
