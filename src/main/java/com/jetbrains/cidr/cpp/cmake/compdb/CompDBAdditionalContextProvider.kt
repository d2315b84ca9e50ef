/*
 * Turns compilation database files into extra resolve configurations in the OC workspace, kept
 * under their own client key, and remembers which toolchain each configuration uses.
 * addContextFromDatabases parses each database with its environment and converts the commands into
 * external resolve configurations, skipping files that CMake configurations already cover. It
 * collects them into one external module, updates the OC model through the workspace updater, then
 * commits. Commit applies the model first and then replaces the persisted config-id-to-toolchain
 * map, which getToolchainFor reads. cleanContexts commits a fresh model for the same client key
 * with an empty map.
 */
package com.jetbrains.cidr.cpp.cmake.compdb

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.SerializablePersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.rethrowControlFlowException
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.TaskCancellation
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.util.asDisposable
import com.intellij.util.xmlb.annotations.XMap
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.compdb.model.CompDBModel
import com.jetbrains.cidr.cpp.compdb.model.CompDBModelCommandObject
import com.jetbrains.cidr.cpp.compdb.model.CompDBModelResult
import com.jetbrains.cidr.cpp.external.system.model.ExternalModule
import com.jetbrains.cidr.cpp.external.system.model.ExternalResolveConfiguration
import com.jetbrains.cidr.cpp.external.system.model.impl.ExternalModuleBuilder
import com.jetbrains.cidr.cpp.external.system.project.command.CPPCompilationCommandConverter
import com.jetbrains.cidr.cpp.external.system.workspace.ExternalOCWorkspaceUpdater
import com.jetbrains.cidr.cpp.external.system.workspace.ExternalWorkspace
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.project.ToolchainQueryResult
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import java.nio.file.Path
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlin.jvm.JvmField

/**
 * Project-level service whose state lives in the cache-file storage and is not reloaded in place.
 */
@Service(Service.Level.PROJECT)
@State(name = "CMakeCompDBAdditionalContextProviderState", storages = [Storage("\$CACHE_FILE\$")], reloadable = false)
class CompDBAdditionalContextProvider(
  val project: Project,
) : SerializablePersistentStateComponent<CompDBAdditionalContextProvider.State>(State()), Disposable.Default {
  /**
   * Updater bound to this provider's client key, with the provider as its parent disposable; only
   * toolchain environment creation is overridden.
   */
  private val ocWorkspaceUpdater: ExternalOCWorkspaceUpdater = object : ExternalOCWorkspaceUpdater(
    project,
    CLIENT_KEY,
    this,
  ) {
    // A null name selects the default toolchain; the project directory, when found, is passed as
    // the working location.
    override fun createEnvironmentForToolchain(toolchainNameOrNullForDefault: String?): CPPEnvironment {
      val environmentProblems = EnvironmentProblems()
      val result = CPPToolchains.createCPPEnvironment(
        project,
        getProjectPath()?.toFile(),
        toolchainNameOrNullForDefault,
        environmentProblems, false, null)
      // Recorded environment problems are raised as an exception before the result is checked, so
      // a failed lookup with reported problems never reaches the assertion.
      environmentProblems.throwAsExecutionException()
      LOG.assertTrue(result != null)

      return result!!
    }
  }

  private fun getProjectPath(): Path? {
    val projectDir = ProjectUtil.guessProjectDir(project)
    return projectDir?.toNioPath()
  }

  /**
   * Adds context information from a collection of compile database files and their corresponding C++ environments.
   * This method processes each database, converts its commands into an external workspace format, and updates the workspace model accordingly.
   * Each database file is paired with a `CPPEnvironment` that defines the compilation environment (e.g., toolchains and flags) for its commands.
   *
   * @param databaseFilesPerEnvironment A collection of pairs, where each pair consists of a set of virtual files representing compile database
   * files and the `CPPEnvironment` associated with those files. The environment determines how commands from these files will be interpreted.
   */
  suspend fun addContextFromDatabases(databaseFilesPerEnvironment: Collection<Pair<Collection<VirtualFile>, CPPEnvironment>>) {
    val projectPath = getProjectPath()
    // With no guessable project directory nothing is parsed, no progress is shown and existing
    // contexts stay as they are.
    if (projectPath == null) {
      LOG.warn("Project path not found")
      return
    }

    withBackgroundProgress(project,
                           CMakeCompDBBundle.message("adding.context.progress.title"),
                           TaskCancellation.cancellable()) {
      // One builder is shared by every environment group, so all their configurations end up in a
      // single external module.
      val moduleBuilder = ExternalModuleBuilder()

      for ((databaseFiles, cppEnvironment) in databaseFilesPerEnvironment) {
        // Files that are too large or fail to parse yield null and are dropped, so an empty group
        // adds nothing.
        val modelsWithEnvironments = databaseFiles.mapNotNull { databaseFile -> parseModel(databaseFile, cppEnvironment) }
        // Cancellation from the progress dialog is checked between the slow steps.
        ensureActive()

        val allCommands = modelsWithEnvironments.flatMap { it.commandObjects }
        // Commands from every file in a group are converted together against that group's
        // environment.
        val externalConfigurations = convertModelToExternalConfigurations(allCommands, cppEnvironment)
        ensureActive()

        moduleBuilder.withResolveConfigurations(externalConfigurations)
      }

      val externalModule = moduleBuilder()

      // Keys use configurationId(id, null), the same form as the null module key passed to the
      // updater below.
      val newToolchainMap = createToolchainMap(externalModule)
      ensureActive()

      val newModel = ocWorkspaceUpdater.updateOCModel(listOf(null to externalModule), projectPath)
      // The toolchain map is replaced wholesale, so entries recorded by an earlier call are
      // dropped from the persisted map.
      commit(newModel, newToolchainMap)

      val resolveCount = externalModule.resolveConfigurations.size
      CompDBCollector.logAddedResolves(resolveCount)
    }
  }


  /**
   * Convenience form: one file becomes a single group with one environment.
   */
  suspend fun addContextFromDatabase(databaseFile: VirtualFile, cppEnvironment: CPPEnvironment) = addContextFromDatabases(listOf(listOf(databaseFile) to cppEnvironment))

  suspend fun addContextFromDatabases(databaseFiles: Collection<VirtualFile>, cppEnvironment: CPPEnvironment) = addContextFromDatabases(listOf(databaseFiles to cppEnvironment))

  suspend fun cleanContexts() {
    // No configurations are added, and commit receives an empty map, so the persisted toolchain
    // map is cleared.
    val modifiableModel = OCWorkspace.getInstance(project).getModifiableModel(CLIENT_KEY, true)
    try {
      modifiableModel.preCommit()
    }
    catch (e: Exception) {
      // A preCommit failure disposes the model here; failures after that are handled inside
      // commit.
      Disposer.dispose(modifiableModel)
      throw e
    }

    commit(modifiableModel, emptyMap())
  }

  private suspend fun parseModel(databaseFile: VirtualFile,
                                 cppEnvironment: CPPEnvironment): CompDBModel? = coroutineScope {
    // Synchronous, non-recursive refresh, so the length check below sees the file's current size
    // on disk.
    VfsUtil.markDirtyAndRefresh(false, false, false, databaseFile)

    // Oversized databases are skipped with a warning rather than parsed.
    if (databaseFile.length > CompDBResolverConfiguration.maxDatabaseSize) {
      LOG.warn("CompDB database file size exceeded the maximum allowed size: ${databaseFile.path} has ${databaseFile.length} bytes")
      return@coroutineScope null
    }

    ensureActive()

    // The parse is tied to this scope's disposable; cancellation and other control-flow exceptions
    // are rethrown, while any other parse error is logged and the file is treated as unusable.
    val modelResults = try {
      @Suppress("EelMustBeProvided")
      CompDBModel.createFromJson(databaseFile, cppEnvironment, this.asDisposable())
    }
    catch (e: Exception) {
      rethrowControlFlowException(e)
      LOG.warnWithDebug("Failed to parse CompDB file: $databaseFile", e)
      null
    }

    if (LOG.isTraceEnabled) {
      LOG.trace("Parsed CompDB model. Result types: ${modelResults?.joinToString(", ") { it.javaClass.simpleName }}")
    }
    // Only the first Success result's model is used; other result types are ignored, and null is
    // returned when none succeeded.
    modelResults
      ?.filterIsInstance<CompDBModelResult.Success>()
      ?.firstOrNull()
      ?.model
  }

  private suspend fun convertModelToExternalConfigurations(commands: Collection<CompDBModelCommandObject>,
                                                           cppEnvironment: CPPEnvironment): List<ExternalResolveConfiguration> {
    return coroutineScope {
      // The converter runs in the caller's coroutine context, so cancellation reaches it.
      val compilationCommandConverter = CPPCompilationCommandConverter(
        cppEnvironment,
        project,
        coroutineContext = coroutineContext
      )
      val workspace = OCWorkspace.getInstance(project)
      // The set of CMake configurations is taken once, before the loop, and used for every
      // command.
      val cmakeConfigurations = workspace.getConfigurations("CMake").toSet()
      commands.mapNotNull { command ->
        try {
          val commandObject = command.toCPPCommandObject()
          val commandFileUrl = VfsUtil.fileToUrl(commandObject.file)

          // Files already resolved by CMake configurations are skipped
          if (workspace.getConfigurationsForFile(commandFileUrl).any { it in cmakeConfigurations }) return@mapNotNull null
          compilationCommandConverter.convert(commandObject)
        }
        catch (e: CPPCompilationCommandConverter.UnresolvedCompilerException) {
          LOG.warn("Unresolved compiler for command: $command", e)
          null
        }
      }
    }
  }

  /**
   * If two configurations share an id, the later one wins; toolchain names are interned so that
   * repeated names share one string.
   */
  private fun createToolchainMap(externalModule: ExternalModule): Map<String, String?> =
    externalModule.resolveConfigurations.associate { configuration ->
      val configId = ExternalWorkspace.configurationId(configuration.id, null)
      val toolchainName = configuration.toolchainName
      configId to toolchainName?.intern()
    }

  /**
   * Returns a result wrapping null for a known configuration without a toolchain name, and null
   * itself for an unknown one; the containment check keeps these two cases apart.
   */
  fun getToolchainFor(resolveConfiguration: OCResolveConfiguration): ToolchainQueryResult? {
    val uniqueId = resolveConfiguration.uniqueId
    val toolchainMap = state.toolchainNameByConfigId
    if (uniqueId in toolchainMap) {
      return ToolchainQueryResult(toolchainMap[uniqueId])
    }

    return null
  }

  private suspend fun commit(model: OCWorkspace.ModifiableModel, newToolchainMap: Map<String, String?>) {
    try {
      val cmakeWorkspace = CMakeWorkspace.getInstanceAsync(project)
      // With entity support the model is contributed directly; otherwise it is committed inside a
      // write action on the EDT.
      if (cmakeWorkspace.isOCResolveConfigurationEntityEnabled()) {
        model.commitAndContribute()
      }
      else {
        edtWriteAction {
          model.commit()
        }
      }
      // The state changes only after the model commit succeeded, so a failed commit leaves the old
      // map in place.
      edtWriteAction {
        updateState { state -> state.copy(toolchainNameByConfigId = newToolchainMap) }
      }
    }
    catch (e: Exception) {
      // The model is disposed on failure so it is not left open, and the failure goes to the caller.
      Disposer.dispose(model)
      throw e
    }
  }

  /**
   * Persisted map from configuration id to toolchain name; values may be null.
   */
  data class State(
    @XMap
    @JvmField
    val toolchainNameByConfigId: Map<String, String?> = emptyMap(),
  )

  companion object {
    /**
     * Separates these configurations from the "CMake" ones that conversion checks against.
     */
    private const val CLIENT_KEY = "CMake-CompDB-Resolves"

    @JvmField
    internal val LOG: Logger = logger<CompDBAdditionalContextProvider>()

    fun getInstance(project: Project) = project.service<CompDBAdditionalContextProvider>()

    /**
     * Suspending lookup for coroutine callers, avoiding the blocking service call.
     */
    suspend fun getInstanceAsync(project: Project) = (project as ComponentManagerEx).getServiceAsync(CompDBAdditionalContextProvider::class.java)
  }
}

/**
 * Applies the action to a fresh builder, then invokes the builder to produce the module.
 */
private inline fun buildExternalModule(builderAction: ExternalModuleBuilder.() -> Unit): ExternalModule {
  return ExternalModuleBuilder().apply(builderAction).invoke()
}
