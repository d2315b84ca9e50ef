// Stand-in for the IDE platform's workspace model (host): where a plug-in's entity descriptions
// are registered, filled in on the first lookup.
package com.intellij.platform.workspace.storage.metadata.impl

import com.intellij.platform.workspace.storage.metadata.model.StorageTypeMetadata

abstract class MetadataStorageBase {
    private val metadata = HashMap<String, StorageTypeMetadata>()
    private val hashes = HashMap<String, Int>()
    private var initialized = false

    protected abstract fun initializeMetadata()
    protected abstract fun initializeMetadataHash()

    protected fun addMetadata(typeMetadata: StorageTypeMetadata) {
        metadata[typeMetadata.fqName] = typeMetadata
    }

    protected fun addMetadataHash(typeFqn: String, metadataHash: Int) {
        hashes[typeFqn] = metadataHash
    }

    fun getMetadataByTypeFqn(fqName: String): StorageTypeMetadata = synchronized(this) {
        if (!initialized) {
            initializeMetadata()
            initializeMetadataHash()
            initialized = true
        }
        metadata[fqName] ?: throw IllegalArgumentException("No metadata for $fqName")
    }
}
