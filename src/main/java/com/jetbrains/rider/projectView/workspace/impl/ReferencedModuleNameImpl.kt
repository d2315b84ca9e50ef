/*
 * Gives a read-only view of a ReferencedModuleNameData and a Builder that edits one. Each getter
 * on the view names the field it reads and then returns that field from the data object it wraps.
 * The Builder's setters check that changes are allowed, write to the data and record the
 * property's name in changedProperty. applyToBuilder then puts a new builder into a storage and
 * checks that the source and the name were both set. Neither the view nor the Builder has any
 * connection to other entities.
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
import com.jetbrains.rider.projectView.workspace.ReferencedModuleName
import com.jetbrains.rider.projectView.workspace.ReferencedModuleNameBuilder

/**
 * dataSource is the very data object that ReferencedModuleNameData.createEntity passes in, not a
 * copy made here.
 */
@GeneratedCodeApiVersion(3)
@GeneratedCodeImplVersion(7)
class ReferencedModuleNameImpl(private val dataSource: ReferencedModuleNameData) : ReferencedModuleName, WorkspaceEntityBase(dataSource) {

    private companion object {
        /**
         * Empty: this entity holds no references to other entities.
         */
        private val connections = listOf<ConnectionId>()
    }

    override val name: String
        get() {
            // The string passed to readField must match the property's name.
            readField("name")
            return dataSource.name
        }

    override val entitySource: EntitySource
        get() {
            readField("entitySource")
            return dataSource.entitySource
        }

    /**
     * The entity and its Builder return the same empty list.
     */
    override fun connectionIdList(): List<ConnectionId> {
        return connections
    }


    /**
     * result is null when ReferencedModuleNameData.wrapAsModifiable wraps stored data, while the
     * no-argument constructor starts a new entity with fresh, unset data.
     */
    class Builder(result: ReferencedModuleNameData?) : ModifiableWorkspaceEntityBase<ReferencedModuleName, ReferencedModuleNameData>(
      result), ReferencedModuleNameBuilder {
        constructor() : this(ReferencedModuleNameData())

        /**
         * A builder that already has a diff may only be attached again to the storage that holds
         * it, which just switches diff; any other storage is an error. A new builder is attached,
         * added, given its id and stripped of its local data, in that order, and its fields are
         * checked only after that.
         */
        override fun applyToBuilder(builder: MutableEntityStorage) {
            if (this.diff != null) {
                if (existsInBuilder(builder)) {
                    this.diff = builder
                    return
                }
                else {
                    error("Entity ReferencedModuleName is already created in a different builder")
                }
            }
            this.diff = builder
            addToBuilder()
            // The id is read after addToBuilder and before the next line drops the local data.
            this.id = getEntityData().createEntityId()
            this.currentEntityData = null
            processLinkedEntities(builder)
            checkInitialization()
        }

        /**
         * Both the source and the name must be set; if either is missing, the error names that
         * field.
         */
        private fun checkInitialization() {
            if (!getEntityData().isEntitySourceInitialized()) {
                error("Field WorkspaceEntity#entitySource should be initialized")
            }
            if (!getEntityData().isNameInitialized()) {
                error("Field ReferencedModuleName#name should be initialized")
            }
        }

        override fun connectionIdList(): List<ConnectionId> {
            return connections
        }

        /**
         * Each field is assigned only when it differs, so unchanged fields never reach
         * changedProperty through the setters.
         */
        override fun relabel(dataSource: WorkspaceEntity, parents: Set<WorkspaceEntity>?) {
            dataSource as ReferencedModuleName
            if (this.entitySource != dataSource.entitySource) this.entitySource = dataSource.entitySource
            if (this.name != dataSource.name) this.name = dataSource.name
            updateChildToParentReferences(parents)
        }

        /**
         * Both setters follow the same order: check that modification is allowed, write through
         * getEntityData(true), and record the property's name.
         */
        override var entitySource: EntitySource
            get() = getEntityData().entitySource
            set(value) {
                checkModificationAllowed()
                getEntityData(true).entitySource = value
                changedProperty.add("entitySource")
            }

        override var name: String
            get() = getEntityData().name
            set(value) {
                checkModificationAllowed()
                getEntityData(true).name = value
                changedProperty.add("name")
            }

        /**
         * Returns the interface rather than ReferencedModuleNameImpl.
         */
        override fun getEntityClass(): Class<ReferencedModuleName> = ReferencedModuleName::class.java
    }

}
