/*
 * Keeps the Repo View roots in the workspace file across sessions and turns them back into
 * workspace entity builders. Writing maps each entity to a flat Root of URL strings, the kind's
 * enum name and the index flag, then replaces the whole stored list. Reading maps each stored Root
 * back to a builder and drops any root that cannot be fully rebuilt. The caller decides when to
 * take a snapshot and when to read it.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.openapi.components.SerializablePersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.workspaceModel
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.XCollection
import org.jetbrains.annotations.ApiStatus

/**
 * Project-level service whose state is saved under the name RepoViewRootsV3 in the product
 * workspace file, not in shared project files.
 */
@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(name = "RepoViewRootsV3", storages = [Storage("\$PRODUCT_WORKSPACE_FILE\$")])
@ApiStatus.Internal
class RepoViewedRootPersistentComponent(val project: Project) : SerializablePersistentStateComponent<RepoViewedRootPersistentComponent.State>(RepoViewedRootPersistentComponent.State()) {
    
    @ApiStatus.Internal
    fun entityToStateElement(entity: RepoViewedProjectEntity): Root? {
        // URLs are kept as their string form so the XML holds only plain attributes.
        val directoryRoot = entity.directoryRootUrl.url
        val projectFile = entity.projectFileUrl.url
        // The kind is stored by enum name, so renaming a constant stops that root from being read
        // back.
        return Root(directoryRoot, projectFile, entity.kind.name, entity.shouldIndex)
    }

    @ApiStatus.Internal
    fun entityFromStateElement(state: Root) : RepoViewedProjectEntityBuilder? {
        val url = project.workspaceModel.virtualFileUrlManager
        // A missing attribute or an unknown kind drops the whole root instead of building a partial
        // entity; the null return is filtered out by mapNotNull.
        val directoryRootUrl = state.directoryRootUrl ?: return null
        val projectFileUrl = state.projectFileUrl ?: return null
        // The kind is matched by a linear search over the enum entries; a stored value such as
        // "Foo" that names no entry yields null.
        val kind = RepoViewedProjectEntityKind.entries.firstOrNull { it.name == state.kind } ?: return null
        val shouldIndex = state.shouldIndex ?: return null
        val source = RepoViewedEntitySource
        return createRepoViewedProjectEntity(
            shouldIndex = shouldIndex,
            kind = kind,
            projectFileUrl = url.findByUrl(projectFileUrl) ?: url.getOrCreateFromUrl(projectFileUrl),
            directoryRootUrl = url.findByUrl(directoryRootUrl) ?: url.getOrCreateFromUrl(directoryRootUrl),
            entitySource = source
        )
    }

    /**
     * Callers pass the full current set of entities, so roots that were removed also disappear
     * from the stored state.
     */
    fun syncRootsSnapshotToSerializedState(entities: List<RepoViewedProjectEntity>) {
        val stateElements = entities.mapNotNull(::entityToStateElement)
        // The list is built before updateState, and the lambda discards the previous state rather
        // than merging with it.
        updateState {
            State(stateElements)
        }
    }

    /**
     * Output keeps the stored order; empty state, or state where no root passes the checks, gives
     * an empty list.
     */
    fun readValidRootsSnapshotFromSerializedState(): List<RepoViewedProjectEntityBuilder> {
        return state.roots.mapNotNull(::entityFromStateElement)
    }

    /**
     * Every field is nullable so a root with a missing attribute still deserializes and is
     * rejected later by entityFromStateElement.
     */
    @Tag("root")
    class Root {
        @Attribute("directoryRootUrl")
        var directoryRootUrl: String? = null

        @Attribute("projectFileUrl")
        var projectFileUrl: String? = null

        @Attribute("kind")
        var kind: String? = null

        @Attribute("shouldIndex")
        var shouldIndex: Boolean? = null

        /**
         * The no-argument constructor lets the XML serializer create an empty Root before it fills
         * in the attributes.
         */
        constructor()
        constructor(
            directoryRootUrl: String,
            projectFileUrl: String,
            kind: String,
            shouldIndex: Boolean
        ) {
            this.directoryRootUrl = directoryRootUrl
            this.projectFileUrl = projectFileUrl
            this.kind = kind
            this.shouldIndex = shouldIndex
        }
    }

    class State {
        /**
         * Each element is written as its own child root tag.
         */
        @XCollection
        var roots: List<Root> = emptyList()
        constructor()
        constructor(roots: List<Root>) {
            this.roots = roots
        }
    }

    companion object {
        /**
         * JvmStatic exposes getInstance as a static method to Java callers.
         */
        @JvmStatic
        fun getInstance(project: Project): RepoViewedRootPersistentComponent {
            return project.service()
        }
    }
}
