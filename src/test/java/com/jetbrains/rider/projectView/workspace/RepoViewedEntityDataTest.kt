/*
 * Exercises RepoViewedProjectEntity storage directly, without a host. It adds an entity to a
 * mutable storage and looks it up through the URL index. It changes the entity in a copy made from
 * a snapshot, and builds a detached entity from its data object, checking the metadata that names
 * its properties.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManagerImpl
import com.jetbrains.rider.projectView.workspace.impl.RepoViewedProjectEntityData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RepoViewedEntityDataTest {
    private val urls = VirtualFileUrlManagerImpl()
    private val root = urls.getOrCreateFromUrl("file:///w/web")
    private val packageJson = urls.getOrCreateFromUrl("file:///w/web/package.json")

    @Test
    fun anEntityIsAddedIndexedAndChangedInACopyOnly() {
        val storage = MutableEntityStorage.create()
        val entity = storage.addEntity(createRepoViewedProjectEntity(true, RepoViewedProjectEntityKind.PACKAGE_JSON, packageJson, root, RepoViewedEntitySource))
        // The directory root URL alone is enough for the index to find the entity.
        assertEquals(listOf(entity), storage.virtualFileUrlIndex.findEntitiesByUrl(root).toList())

        val snapshot = storage.toSnapshot()
        // The change runs on a new storage built from the snapshot, so the snapshot must still
        // report shouldIndex true afterwards.
        val changed = MutableEntityStorage.from(snapshot).modifyRepoViewedProjectEntity(entity) { shouldIndex = false }
        assertFalse(changed.shouldIndex)
        assertTrue(snapshot.entities(RepoViewedProjectEntity::class.java).single().shouldIndex)
    }

    @Test
    fun theDataMakesADetachedCopyAndNamesItsMetadata() {
        val data = RepoViewedProjectEntityData().apply {
            entitySource = RepoViewedEntitySource
            kind = RepoViewedProjectEntityKind.PACKAGE_JSON
            projectFileUrl = packageJson
            directoryRootUrl = root
        }
        // shouldIndex is never set on the data, so the copy is expected to carry false.
        val copy = MutableEntityStorage.create().addEntity(data.createDetachedEntity(emptyList()) as RepoViewedProjectEntityBuilder)
        assertEquals(listOf(false, RepoViewedProjectEntityKind.PACKAGE_JSON, packageJson, root, RepoViewedEntitySource),
                     listOf(copy.shouldIndex, copy.kind, copy.projectFileUrl, copy.directoryRootUrl, copy.entitySource))

        val metadata = data.getMetadata()
        assertEquals("com.jetbrains.rider.projectView.workspace.RepoViewedProjectEntity", metadata.fqName)
        // After entitySource, the property order follows the arguments passed to
        // createRepoViewedProjectEntity in the first test: shouldIndex, kind, projectFileUrl,
        // directoryRootUrl.
        assertEquals(listOf("entitySource", "shouldIndex", "kind", "projectFileUrl", "directoryRootUrl"), metadata.properties.map { it.name })
        assertEquals(data.javaClass.name, metadata.entityDataFqName)
    }
}
