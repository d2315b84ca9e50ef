/*
 * This is the configure step of the Meson resolver, and it turns Meson's introspection output in
 * the profile's build directory into an external module data node. When the environment calls for
 * it, the build directory is first synced to the local disk. The local file system is then
 * refreshed so the synced files are seen, and after that meson-info is parsed and converted. The
 * returned root node holds one child with the profile name, the converted targets and the
 * introspection version.
 */
package com.jetbrains.cidr.meson.project.resolver

import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.cidr.cpp.external.system.model.ExternalModule
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.meson.bundle.MesonBundle
import com.jetbrains.cidr.meson.project.MesonExternalProjectData
import com.jetbrains.cidr.meson.project.resolver.model.MesonIntrospection

class MesonResolverConfigurationStep(private val cppEnvironment: CPPEnvironment) :
  MesonResolverStep<DataNode<ExternalModule>>() {

  override val name: String = "configure"
  override val displayName: String = MesonBundle.message("resolver.configuring.step.display.name")

  override suspend fun doExecute(resolverContext: MesonResolverContext): DataNode<ExternalModule> {
    val profile = resolverContext.projectSettings.profile()
    val buildDirectory = profile.getBuildPath(resolverContext.projectPath)

    // The sync happens only when MesonRemoteUtil reports it is needed for this environment, and it
    // must finish before the meson-info files below are read.
    if(MesonRemoteUtil.isSyncNeeded(cppEnvironment)){
      MesonRemoteUtil.syncBuildToLocal(buildDirectory, cppEnvironment)
    }

    LocalFileSystem.getInstance().refreshNioFiles(listOf(buildDirectory))

    val introspectDirectory = buildDirectory.resolve("meson-info")
    val mesonIntrospection = MesonIntrospection.parse(introspectDirectory)
    val mesonVersion = mesonIntrospection.info.introspection.version

    val model = MesonIntrospectionConverter(resolverContext, cppEnvironment, buildDirectory).convert(mesonIntrospection)
    // The parent is null, so this node is the root that goes back to the caller.
    val externalModuleNode = DataNode(ExternalModule.OC_MODULE_KEY, model.module, null)

    externalModuleNode.createChild(
      MesonExternalProjectData.DATA_KEY,
      MesonExternalProjectData(profile.name, model.targets, mesonVersion),
    )

    return externalModuleNode
  }
}
