/*
 * Gives a read-only SolutionPointerEntity over its data and a Builder for it. The entity source
 * lives in the data object, but the solution node is reached only through the one-to-one
 * connection SOLUTION_CONNECTION_ID. The view asks its snapshot for that connection's child, and
 * the Builder reads or replaces its child links. applyToBuilder adds a new builder to a storage
 * and then processes the linked entities, so a solution node set on the builder goes in with it.
 * Only the entity source is checked for being set.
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
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelEntityBuilder
import com.jetbrains.rider.projectView.workspace.SolutionPointerEntity
import com.jetbrains.rider.projectView.workspace.SolutionPointerEntityBuilder

@GeneratedCodeApiVersion(3)
@GeneratedCodeImplVersion(7)
class SolutionPointerEntityImpl(private val dataSource: SolutionPointerEntityData) : SolutionPointerEntity, WorkspaceEntityBase(dataSource) {

    private companion object {
        /** The pointer and the solution's node; pointing elsewhere leaves the old node in place. */
        private val SOLUTION_CONNECTION_ID = ConnectionId.create(SolutionPointerEntity::class.java, ProjectModelEntity::class.java,
                                                                 ConnectionId.ConnectionType.ONE_TO_ONE, true)

        private val connections = listOf<ConnectionId>(SOLUTION_CONNECTION_ID)
    }

    /**
     * singleOrNull returns null both when there is no child and when there is more than one.
     */
    override val solutionEntity: ProjectModelEntity?
        get() = snapshot.getChildren<ProjectModelEntity>(SOLUTION_CONNECTION_ID, this).singleOrNull()

    override val entitySource: EntitySource
        get() {
            readField("entitySource")
            return dataSource.entitySource
        }

    /**
     * A single entry, SOLUTION_CONNECTION_ID, which the entity and its Builder share.
     */
    override fun connectionIdList(): List<ConnectionId> {
        return connections
    }


    /**
     * result is null when SolutionPointerEntityData.wrapAsModifiable wraps stored data, while the
     * no-argument constructor starts a fresh pointer.
     */
    class Builder(result: SolutionPointerEntityData?) : ModifiableWorkspaceEntityBase<SolutionPointerEntity, SolutionPointerEntityData>(
      result), SolutionPointerEntityBuilder {
        constructor() : this(SolutionPointerEntityData())

        /**
         * Uses the same order as ReferencedModuleNameImpl.Builder. processLinkedEntities runs
         * after the id is set, so the linked solution builder is handled against an entity that is
         * already in the storage.
         */
        override fun applyToBuilder(builder: MutableEntityStorage) {
            if (this.diff != null) {
                if (existsInBuilder(builder)) {
                    this.diff = builder
                    return
                }
                else {
                    error("Entity SolutionPointerEntity is already created in a different builder")
                }
            }
            this.diff = builder
            addToBuilder()
            this.id = getEntityData().createEntityId()
            this.currentEntityData = null
            processLinkedEntities(builder)
            checkInitialization()
        }

        /**
         * Only the source is checked, because the solution link may be left empty.
         */
        private fun checkInitialization() {
            if (!getEntityData().isEntitySourceInitialized()) {
                error("Field WorkspaceEntity#entitySource should be initialized")
            }
        }

        override fun connectionIdList(): List<ConnectionId> {
            return connections
        }

        /**
         * Copies only the source when it differs; this method never touches the solution link.
         */
        override fun relabel(dataSource: WorkspaceEntity, parents: Set<WorkspaceEntity>?) {
            dataSource as SolutionPointerEntity
            if (this.entitySource != dataSource.entitySource) this.entitySource = dataSource.entitySource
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
         * Setting null passes an empty list through listOfNotNull, which clears the link, while a
         * builder passes a one-element list. Either way the change is recorded as
         * "solutionEntity".
         */
        override var solutionEntity: ProjectModelEntityBuilder?
            get() = childrenLinks<ProjectModelEntityBuilder>(SOLUTION_CONNECTION_ID).singleOrNull()
            set(value) {
                checkModificationAllowed()
                setChildrenLinks(SOLUTION_CONNECTION_ID, listOfNotNull(value))
                changedProperty.add("solutionEntity")
            }

        /**
         * Returns the interface rather than SolutionPointerEntityImpl.
         */
        override fun getEntityClass(): Class<SolutionPointerEntity> = SolutionPointerEntity::class.java
    }

}
