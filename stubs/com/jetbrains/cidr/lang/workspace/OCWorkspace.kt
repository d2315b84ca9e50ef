// Stand-in for the C/C++ platform (host): the C/C++ code model of a project. Each client (a build
// system, a compile database...) owns the configurations committed under its key; a modifiable
// model is a client's copy, changed and then committed as a whole.
package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.OCLanguageKind
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
class OCWorkspace(private val project: Project) {
    private val committed = ConcurrentHashMap<String, List<OCResolveConfiguration>>()

    fun getConfigurations(): List<OCResolveConfiguration> = committed.values.flatten()

    fun getConfigurations(clientKey: String): List<OCResolveConfiguration> = committed[clientKey].orEmpty()

    /** The configurations that hold the source file at [url]. */
    fun getConfigurationsForFile(url: String?): List<OCResolveConfiguration> = getConfigurations().filter { url in it.sources }

    /** A copy of the client's configurations to change: an empty one when [clear]. */
    fun getModifiableModel(clientKey: String, clear: Boolean = false): ModifiableModel =
        ModifiableModel(clientKey, if (clear) emptyList() else getConfigurations(clientKey))

    inner class ModifiableModel internal constructor(private val clientKey: String, initial: List<OCResolveConfiguration>) : Disposable {
        private val configurations = LinkedHashMap<String, Configuration>()
        private var prepared: List<OCResolveConfiguration>? = null

        @Volatile
        private var disposed = false

        init {
            initial.forEach { configurations[it.uniqueId] = Configuration(it) }
        }

        fun addConfiguration(id: String, displayName: String): OCResolveConfiguration.ModifiableModel =
            Configuration(id, displayName).also { changing { configurations[id] = it } }

        fun getConfigurationById(id: String): OCResolveConfiguration.ModifiableModel? = configurations[id]

        fun removeConfiguration(configuration: OCResolveConfiguration.ModifiableModel) = changing { configurations.remove(configuration.uniqueId) }

        /** Makes the configurations to commit; [commit] does it itself when it was not called. */
        fun preCommit() {
            check(!disposed) { "The model is disposed" }
            prepared = configurations.values.map { it.build() }
        }

        /** Puts the configurations in the workspace in place of the client's; the model is then used up. */
        fun commit(): Boolean {
            if (prepared == null) preCommit()
            committed[clientKey] = prepared!!
            dispose()
            return true
        }

        /** Commits, and gives the configurations to the host's workspace model too. */
        suspend fun commitAndContribute() {
            edtWriteAction { commit() }
        }

        override fun dispose() {
            disposed = true
        }

        private fun changing(change: () -> Unit) {
            check(!disposed) { "The model is disposed" }
            prepared = null
            change()
        }
    }

    private inner class Configuration(override val uniqueId: String, private val displayName: String) : OCResolveConfiguration.ModifiableModel {
        private val sources = LinkedHashMap<String, OCLanguageKind>()
        private val compilerSettings = LinkedHashMap<OCLanguageKind, OCCompilerSettings.ModifiableModel>()

        constructor(configuration: OCResolveConfiguration) : this(configuration.uniqueId, configuration.displayName) {
            sources.putAll(configuration.sources)
            configuration.sources.values.toSet().forEach { kind ->
                configuration.getCompilerSettings(kind)?.let { compilerSettings[kind] = OCCompilerSettings.ModifiableModel().apply { settings = it } }
            }
        }

        override fun addSource(url: String, languageKind: OCLanguageKind) {
            sources[url] = languageKind
        }

        override fun getLanguageCompilerSettings(languageKind: OCLanguageKind) = compilerSettings.getOrPut(languageKind) { OCCompilerSettings.ModifiableModel() }

        fun build(): OCResolveConfiguration = Committed(uniqueId, displayName, sources.toMap(), compilerSettings.mapNotNull { (k, v) -> v.settings?.let { k to it } }.toMap())
    }

    private inner class Committed(override val uniqueId: String, override val displayName: String, override val sources: Map<String, OCLanguageKind>,
                                  private val compilerSettings: Map<OCLanguageKind, OCCompilerSettings>) : OCResolveConfiguration {
        override val project: Project get() = this@OCWorkspace.project

        override fun getCompilerSettings(languageKind: OCLanguageKind) = compilerSettings[languageKind]

        override fun toString() = "OCResolveConfiguration($uniqueId)"
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): OCWorkspace = project.service()
    }
}
