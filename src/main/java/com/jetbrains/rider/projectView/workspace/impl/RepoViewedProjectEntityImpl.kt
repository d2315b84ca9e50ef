/*
 * Presents a stored RepoViewedProjectEntityData as a read-only entity and provides a Builder for
 * creating or editing one in a MutableEntityStorage. Each read-only property calls readField with
 * its own name before returning the backing value. The Builder writes edits into its entity data,
 * records each changed property name in changedProperty, and reindexes the URL fields whenever it
 * is attached to a storage. applyToBuilder attaches a builder only once: it adds the entity,
 * assigns the id, indexes the URLs and then checks required fields, and it fails if the builder is
 * already bound to another storage.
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
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.projectView.workspace.RepoViewedProjectEntity
import com.jetbrains.rider.projectView.workspace.RepoViewedProjectEntityBuilder
import com.jetbrains.rider.projectView.workspace.RepoViewedProjectEntityKind

@GeneratedCodeApiVersion(3)
@GeneratedCodeImplVersion(7)
class RepoViewedProjectEntityImpl(private val dataSource: RepoViewedProjectEntityData) : RepoViewedProjectEntity, WorkspaceEntityBase(dataSource) {

    private companion object {
        /**
         * Shared empty list: this entity has no connections to other entities, which matches the
         * empty required-parents list of its data.
         */
        private val connections = listOf<ConnectionId>()

    }

    override val kind: RepoViewedProjectEntityKind
        get() {
            // Reports the field name through readField before each read; every getter below
            // follows the same pattern.
            readField("kind")
            return dataSource.kind
        }

    override val projectFileUrl: VirtualFileUrl
        get() {
            readField("projectFileUrl")
            return dataSource.projectFileUrl
        }

    override val directoryRootUrl: VirtualFileUrl
        get() {
            readField("directoryRootUrl")
            return dataSource.directoryRootUrl
        }

    override val shouldIndex: Boolean
        get() {
            readField("shouldIndex")
            return dataSource.shouldIndex
        }

    override val entitySource: EntitySource
        get() {
            readField("entitySource")
            return dataSource.entitySource
        }

    override fun connectionIdList(): List<ConnectionId> {
        return connections
    }


    class Builder(result: RepoViewedProjectEntityData?) : ModifiableWorkspaceEntityBase<RepoViewedProjectEntity, RepoViewedProjectEntityData>(
      result), RepoViewedProjectEntityBuilder {
        /**
         * Starts from fresh data in which the three lateinit fields are unset and shouldIndex is
         * false.
         */
        constructor() : this(RepoViewedProjectEntityData())

        override fun applyToBuilder(builder: MutableEntityStorage) {
            // A non-null diff means the builder was already attached; if the entity is already in
            // this storage it is only rebound, which avoids adding it twice.
            if (this.diff != null) {
                if (existsInBuilder(builder)) {
                    this.diff = builder
                    return
                }
                else {
                    error("Entity RepoViewedProjectEntity is already created in a different builder")
                }
            }
            // Order matters here: diff is set before addToBuilder, the id is taken from the data
            // after adding, and then the builder's own data reference is cleared.
            this.diff = builder
            addToBuilder()
            this.id = getEntityData().createEntityId()
            this.currentEntityData = null
            // Register the file urls in the builder's url index
            index(this, "projectFileUrl", this.projectFileUrl)
            index(this, "directoryRootUrl", this.directoryRootUrl)
            // Process linked entities that are connected without a builder
            processLinkedEntities(builder)
            // Runs after the entity is added and indexed, so an unset field is reported at attach
            // time rather than while the builder is being filled.
            checkInitialization()
        }

        /**
         * Checks entitySource, kind, projectFileUrl and directoryRootUrl in that order, and the
         * first unset one throws; shouldIndex has a default and is skipped.
         */
        private fun checkInitialization() {
            if (!getEntityData().isEntitySourceInitialized()) {
                error("Field WorkspaceEntity#entitySource should be initialized")
            }
            if (!getEntityData().isKindInitialized()) {
                error("Field RepoViewedProjectEntity#kind should be initialized")
            }
            if (!getEntityData().isProjectFileUrlInitialized()) {
                error("Field RepoViewedProjectEntity#projectFileUrl should be initialized")
            }
            if (!getEntityData().isDirectoryRootUrlInitialized()) {
                error("Field RepoViewedProjectEntity#directoryRootUrl should be initialized")
            }
        }

        override fun connectionIdList(): List<ConnectionId> {
            return connections
        }

        // Copies every differing field of the given entity into this builder
        override fun relabel(dataSource: WorkspaceEntity, parents: Set<WorkspaceEntity>?) {
            dataSource as RepoViewedProjectEntity
            // Each field is assigned only when it differs, so changedProperty gains only the
            // changed names; for example, if only kind differs, "kind" is the single entry.
            if (this.entitySource != dataSource.entitySource) this.entitySource = dataSource.entitySource
            if (this.shouldIndex != dataSource.shouldIndex) this.shouldIndex = dataSource.shouldIndex
            if (this.kind != dataSource.kind) this.kind = dataSource.kind
            if (this.projectFileUrl != dataSource.projectFileUrl) this.projectFileUrl = dataSource.projectFileUrl
            if (this.directoryRootUrl != dataSource.directoryRootUrl) this.directoryRootUrl = dataSource.directoryRootUrl
            // Forwards the parents set unchanged.
            updateChildToParentReferences(parents)
        }

        override var entitySource: EntitySource
            get() = getEntityData().entitySource
            set(value) {
                // Each setter first checks that modification is allowed, then writes through
                // getEntityData(true), and then records the property name.
                checkModificationAllowed()
                getEntityData(true).entitySource = value
                changedProperty.add("entitySource")
            }

        override var shouldIndex: Boolean
            get() = getEntityData().shouldIndex
            set(value) {
                checkModificationAllowed()
                getEntityData(true).shouldIndex = value
                changedProperty.add("shouldIndex")
            }

        override var kind: RepoViewedProjectEntityKind
            get() = getEntityData().kind
            set(value) {
                checkModificationAllowed()
                getEntityData(true).kind = value
                changedProperty.add("kind")
            }

        override var projectFileUrl: VirtualFileUrl
            get() = getEntityData().projectFileUrl
            set(value) {
                checkModificationAllowed()
                getEntityData(true).projectFileUrl = value
                changedProperty.add("projectFileUrl")
                // diff is copied into a local variable so that the null check and its use see the
                // same value; a detached builder skips indexing here and is indexed later in
                // applyToBuilder.
                val _diff = diff
                if (_diff != null) index(this, "projectFileUrl", value)
            }

        override var directoryRootUrl: VirtualFileUrl
            get() = getEntityData().directoryRootUrl
            set(value) {
                checkModificationAllowed()
                getEntityData(true).directoryRootUrl = value
                changedProperty.add("directoryRootUrl")
                val _diff = diff
                if (_diff != null) index(this, "directoryRootUrl", value)
            }

        override fun getEntityClass(): Class<RepoViewedProjectEntity> = RepoViewedProjectEntity::class.java
    }

}
