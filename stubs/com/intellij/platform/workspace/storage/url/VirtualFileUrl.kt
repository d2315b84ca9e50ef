// Stand-in for the IDE platform's workspace model (host): file urls, each made once per manager,
// and the manager that makes them.
package com.intellij.platform.workspace.storage.url

import java.util.concurrent.ConcurrentHashMap

interface VirtualFileUrl {
    val url: String

    /** The url of the folder above, or null at the root. */
    val parent: VirtualFileUrl?
}

interface VirtualFileUrlManager {
    fun getOrCreateFromUrl(uri: String): VirtualFileUrl

    /** The url if it was made already, else null. */
    fun findByUrl(uri: String): VirtualFileUrl?
}

class VirtualFileUrlManagerImpl : VirtualFileUrlManager {
    private val urls = ConcurrentHashMap<String, VirtualFileUrl>()

    override fun getOrCreateFromUrl(uri: String): VirtualFileUrl = urls.computeIfAbsent(normalize(uri)) { Url(it) }

    override fun findByUrl(uri: String): VirtualFileUrl? = urls[normalize(uri)]

    /** One spelling per url: no trailing slash but at the root. */
    private fun normalize(uri: String): String {
        if (!uri.contains("://")) return uri.trimEnd('/')
        val path = uri.substringAfter("://").trimEnd('/').ifEmpty { "/" }
        return uri.substringBefore("://") + "://" + path
    }

    private inner class Url(override val url: String) : VirtualFileUrl {
        override val parent: VirtualFileUrl?
            get() {
                val path = url.substringAfter("://")
                if (path == "/" || !path.contains('/')) return null
                val parentPath = path.substringBeforeLast('/').ifEmpty { "/" }
                return getOrCreateFromUrl(url.substringBefore("://") + "://" + parentPath)
            }

        override fun equals(other: Any?) = other is VirtualFileUrl && other.url == url
        override fun hashCode() = url.hashCode()
        override fun toString() = url
    }
}
