/*
 * Registers with the workspace model storage a structural description of Rider's project-view
 * entities, their entity sources and symbolic ids, and the classes their properties hold, together
 * with one integer for each class name. initializeMetadata builds nested FinalClassMetadata,
 * ExtendableClassMetadata and EntityMetadata trees and passes each top-level tree to addMetadata.
 * initializeMetadataHash passes name and integer pairs to addMetadataHash. Nothing in this object
 * calls either method or reads anything back. The two tables are tied together only by fully
 * qualified class names, so a class rename, a new property or a new enum value has to be reflected
 * in both.
 */
package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.platform.workspace.storage.ConnectionId
import com.intellij.platform.workspace.storage.metadata.impl.MetadataStorageBase
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import com.intellij.platform.workspace.storage.metadata.model.ExtPropertyMetadata
import com.intellij.platform.workspace.storage.metadata.model.ExtendableClassMetadata
import com.intellij.platform.workspace.storage.metadata.model.FinalClassMetadata
import com.intellij.platform.workspace.storage.metadata.model.OwnPropertyMetadata
import com.intellij.platform.workspace.storage.metadata.model.ValueTypeMetadata

/**
 * Being a Kotlin object, it has exactly one shared instance. It declares no fields of its own. All
 * of its content reaches MetadataStorageBase through the two inherited registration calls,
 * addMetadata and addMetadataHash.
 */
object MetadataStorageImpl : MetadataStorageBase() {
  /**
   * Makes eleven top-level addMetadata calls: three ObjectMetadata entries whose supertypes
   * include EntitySource, two ClassMetadata entries for symbolic id classes, and six
   * EntityMetadata entries. Every class is addressed by its fully qualified name as a plain
   * string. A typo therefore compiles, and it will not match the entry of the same name in
   * initializeMetadataHash.
   */
  override fun initializeMetadata() {
    // The PrimitiveType values are built once and shared by every property below. The Boolean
    // argument marks nullability, as the local names state. A non-null String backs names,
    // presentableName, description, title, varName, reason, buildAction and similar fields. For
    // example, ReferencedModuleNameId.name is ("String", false).
    val primitiveTypeStringNotNullable = ValueTypeMetadata.SimpleType.PrimitiveType("String", false)
    // A non-null Boolean backs every flag property: exclude and recursive on FileSystemEntity,
    // shouldIndex on RepoViewedProjectEntity, and loadChildrenLazily, which every descriptor
    // subclass carries. It also backs RdId.isNull inside the location fallback.
    val primitiveTypeBooleanNotNullable = ValueTypeMetadata.SimpleType.PrimitiveType("Boolean", false)
    // A nullable Int is used only by sortKey on RdProjectFolderDescriptor and
    // RdProjectFileDescriptor, and by targetProjectId on RdProjectReferenceDescriptor. A property
    // whose Int may be absent must use this value rather than the non-null one two lines down.
    val primitiveTypeIntNullable = ValueTypeMetadata.SimpleType.PrimitiveType("Int", true)
    // A nullable String covers optional text such as userData, comment, defaultValue, value,
    // helpLinkUrl, tooltip, linkWarning, subcaption, baseDirectory and directoryName. For example,
    // RdSqlCmdVariableDescriptor pairs a nullable defaultValue and value with a non-null varName.
    val primitiveTypeStringNullable = ValueTypeMetadata.SimpleType.PrimitiveType("String", true)
    // A non-null Int has exactly one user, RdImportDescriptor.importLine. Any new non-nullable Int
    // property shares this value.
    val primitiveTypeIntNotNullable = ValueTypeMetadata.SimpleType.PrimitiveType("Int", false)
    // A non-null List never appears alone. It is always the base of a
    // ValueTypeMetadata.ParameterizedType whose single argument gives the element type. Examples
    // are List<String> for RdProjectDescriptor.knownTargets, and List<VirtualFileUrl> for
    // ProjectModelEntity.alternativeUrls and ProjectModelPathBridgingEntity.urls.
    val primitiveTypeListNotNullable = ValueTypeMetadata.SimpleType.PrimitiveType("List", false)
    // A non-null Long is used only by the hash property of RdId, which is spelled out inside
    // RdProjectModelItemLocation_Unknown.
    val primitiveTypeLongNotNullable = ValueTypeMetadata.SimpleType.PrimitiveType("Long", false)

    // Describes an object-declared entity source with a single virtualFileUrl property of
    // VirtualFileUrl. VirtualFileUrl is referenced through KnownClass, so its own fields are not
    // described. The trailing true makes the property nullable. Its supertype list holds only
    // EntitySource. This differs from the two WorkspaceModelUpdater sources, which also list
    // RiderEntitySource.
    addMetadata(FinalClassMetadata.ObjectMetadata(
      "com.jetbrains.rider.projectView.workspace.RepoViewedEntitySource",
      listOf(
        OwnPropertyMetadata(
          "virtualFileUrl",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
            true,
          ),
          false, false, false, false,
        )
      ),
      listOf(
        "com.intellij.platform.workspace.storage.EntitySource"
      )
    ))
    // Describes ReferencedModuleNameId as an ordinary class with two non-null strings, name and
    // presentableName, that implements SymbolicEntityId. An identical copy is nested in
    // ReferencedModuleName.symbolicId further down. Adding, removing or retyping a field means
    // editing both copies the same way.
    addMetadata(FinalClassMetadata.ClassMetadata(
      "com.jetbrains.rider.projectView.workspace.ReferencedModuleNameId",
      listOf(
        OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
        OwnPropertyMetadata("presentableName", primitiveTypeStringNotNullable, false, false, false, false)
      ),
      listOf(
        "com.intellij.platform.workspace.storage.SymbolicEntityId"
      )
    ))
    // Describes FileSystemEntityId with exclude, presentableName and a url of VirtualFileUrl. Here
    // the url's flag is false, so it is non-null, unlike the nullable virtualFileUrl on the entity
    // sources. The same description is repeated inside FileSystemEntity.symbolicId, and the two
    // must stay identical.
    addMetadata(FinalClassMetadata.ClassMetadata(
      "com.jetbrains.rider.projectView.workspace.FileSystemEntityId",
      listOf(
        OwnPropertyMetadata("exclude", primitiveTypeBooleanNotNullable, false, false, false, false),
        OwnPropertyMetadata("presentableName", primitiveTypeStringNotNullable, false, false, false, false),
        OwnPropertyMetadata(
          "url",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
            false,
          ),
          false, false, false, false,
        )
      ),
      listOf(
        "com.intellij.platform.workspace.storage.SymbolicEntityId"
      )
    ))
    // The escaped dollar sign keeps Kotlin from treating the text as a string template. The
    // literal therefore holds the JVM binary name of a class nested in WorkspaceModelUpdater, in
    // the form Outer$Inner. Writing a dot there would name a different class. Like
    // RepoViewedEntitySource, it carries only a nullable virtualFileUrl, but it also lists
    // RiderEntitySource as a supertype.
    addMetadata(FinalClassMetadata.ObjectMetadata(
      "com.jetbrains.rider.projectView.workspace.impl.WorkspaceModelUpdater\$RiderBackendEntitySource",
      listOf(
        OwnPropertyMetadata(
          "virtualFileUrl",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
            true,
          ),
          false, false, false, false,
        )
      ),
      listOf(
        "com.intellij.platform.workspace.storage.EntitySource",
        "com.jetbrains.rider.projectView.workspace.RiderEntitySource"
      )
    ))
    // Matches the previous object description property for property and supertype for supertype;
    // only the nested class name differs. The same dollar escaping is needed here for the binary
    // name to come out right.
    addMetadata(FinalClassMetadata.ObjectMetadata(
      "com.jetbrains.rider.projectView.workspace.impl.WorkspaceModelUpdater\$RiderBackendTransientEntitySource",
      listOf(
        OwnPropertyMetadata(
          "virtualFileUrl",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
            true,
          ),
          false, false, false, false,
        )
      ),
      listOf(
        "com.intellij.platform.workspace.storage.EntitySource",
        "com.jetbrains.rider.projectView.workspace.RiderEntitySource"
      )
    ))
    // Describes FileSystemEntity with properties entitySource, url, recursive, exclude and
    // symbolicId. The entitySource is a non-null EntitySource named through KnownClass, as in
    // every entity here. The symbolicId nests the full FileSystemEntityId description and is the
    // only kind of property whose second flag is true; ReferencedModuleName.symbolicId is the one
    // other such case. The supertypes include WorkspaceEntityWithSymbolicId, which is listed only
    // on the two entities that have a symbolicId. The empty list means the entity adds no
    // extension properties. The next string names its data class in the impl package.
    addMetadata(EntityMetadata(
      "com.jetbrains.rider.projectView.workspace.FileSystemEntity",
      listOf(
        OwnPropertyMetadata(
          "entitySource",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.EntitySource"),
            false,
          ),
          false, false, false, false,
        ),
        OwnPropertyMetadata(
          "url",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
            false,
          ),
          false, false, false, false,
        ),
        OwnPropertyMetadata("recursive", primitiveTypeBooleanNotNullable, false, false, false, false),
        OwnPropertyMetadata("exclude", primitiveTypeBooleanNotNullable, false, false, false, false),
        OwnPropertyMetadata(
          "symbolicId",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.ClassMetadata(
              "com.jetbrains.rider.projectView.workspace.FileSystemEntityId",
              listOf(
                OwnPropertyMetadata("exclude", primitiveTypeBooleanNotNullable, false, false, false, false),
                OwnPropertyMetadata("presentableName", primitiveTypeStringNotNullable, false, false, false, false),
                OwnPropertyMetadata(
                  "url",
                  ValueTypeMetadata.SimpleType.CustomType(
                    FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
                    false,
                  ),
                  false, false, false, false,
                )
              ),
              listOf(
                "com.intellij.platform.workspace.storage.SymbolicEntityId"
              )
            ),
            false,
          ),
          false, true, false, false,
        )
      ),
      listOf(
        "com.intellij.platform.workspace.storage.WorkspaceEntity",
        "com.intellij.platform.workspace.storage.WorkspaceEntityWithSymbolicId"
      ),
      emptyList(),
      "com.jetbrains.rider.projectView.workspace.impl.FileSystemEntityData",
      false
    ))
    // Describes ProjectModelEntity, whose descriptor property nests the whole abstract
    // RdProjectModelItemDescriptor hierarchy. It also has a nullable url, alternativeUrls as a
    // non-null list of non-null VirtualFileUrl, and three entity references. parentEntity and
    // childrenEntities both point back to ProjectModelEntity over a ONE_TO_MANY connection with
    // mirrored flags: (false, true) for the parent and (true, false) for the children. Together
    // they let these entities form a tree. possibleBridge is the (true, true) end of a ONE_TO_ONE
    // link whose other end is ProjectModelPathBridgingEntity.bridgesFrom.
    addMetadata(EntityMetadata(
      "com.jetbrains.rider.projectView.workspace.ProjectModelEntity",
      listOf(
        OwnPropertyMetadata(
          "entitySource",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.EntitySource"),
            false,
          ),
          false, false, false, false,
        ),
        OwnPropertyMetadata(
          "descriptor",
          ValueTypeMetadata.SimpleType.CustomType(
            ExtendableClassMetadata.AbstractClassMetadata(
              "com.jetbrains.rider.model.RdProjectModelItemDescriptor",
              listOf(
                "com.jetbrains.rd.util.string.IPrintable"
              ),
              listOf(
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdProjectFolderDescriptor",
                  listOf(
                    OwnPropertyMetadata("allowsNonExistence", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata("isAppDesigner", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata("isInternal", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata("isLinked", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata("sortKey", primitiveTypeIntNullable, false, false, false, false),
                    OwnPropertyMetadata("userData", primitiveTypeStringNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdSqlCmdVariableDescriptor",
                  listOf(
                    OwnPropertyMetadata("defaultValue", primitiveTypeStringNullable, false, false, false, false),
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata("value", primitiveTypeStringNullable, false, false, false, false),
                    OwnPropertyMetadata("varName", primitiveTypeStringNotNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdSolutionFolderDescriptor",
                  listOf(
                    OwnPropertyMetadata(
                      "guid",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("java.util.UUID"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata("userData", primitiveTypeStringNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdImportDescriptor",
                  listOf(
                    OwnPropertyMetadata("comment", primitiveTypeStringNullable, false, false, false, false),
                    OwnPropertyMetadata("importLine", primitiveTypeIntNotNullable, false, false, false, false),
                    OwnPropertyMetadata("isUserImport", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdWebReferenceDescriptor",
                  listOf(
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "type",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.EnumClassMetadata(
                          "com.jetbrains.rider.model.RdWebReferenceDescriptorType",
                          emptyList(),
                          listOf(
                            "java.io.Serializable",
                            "kotlin.Comparable",
                            "kotlin.Enum"
                          ),
                          listOf(
                            "Metadata",
                            "MetadataStorage",
                            "Reference"
                          )
                        ),
                        false,
                      ),
                      false, false, false, false,
                    )
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdReferencedModuleNameDescriptor",
                  listOf(
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdDependencyFolderDescriptor",
                  listOf(
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "type",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.EnumClassMetadata(
                          "com.jetbrains.rider.model.RdDependencyFolderDescriptorType",
                          emptyList(),
                          listOf(
                            "java.io.Serializable",
                            "kotlin.Comparable",
                            "kotlin.Enum"
                          ),
                          listOf(
                            "Analyzers",
                            "Assemblies",
                            "Databases",
                            "Dependencies",
                            "FrameworkReferences",
                            "ImplicitAssemblies",
                            "Packages",
                            "Projects",
                            "SDK",
                            "SourceGenerator",
                            "SqlCmdVariables",
                            "WebReference"
                          )
                        ),
                        false,
                      ),
                      false, false, false, false,
                    )
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdSourceGeneratorFolderDescriptor",
                  listOf(
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdProjectDescriptor",
                  listOf(
                    OwnPropertyMetadata("baseDirectory", primitiveTypeStringNullable, false, false, false, false),
                    OwnPropertyMetadata("directoryBased", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata("directoryName", primitiveTypeStringNullable, false, false, false, false),
                    OwnPropertyMetadata("excludedFromBuild", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata("isDotNetCore", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata("isModifiable", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "knownTargets",
                      ValueTypeMetadata.ParameterizedType(
                        primitiveTypeListNotNullable,
                        listOf(
                          primitiveTypeStringNotNullable
                        ),
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "originalGuid",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("java.util.UUID"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("originalName", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "specificType",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.EnumClassMetadata(
                          "com.jetbrains.rider.model.RdProjectType",
                          emptyList(),
                          listOf(
                            "java.io.Serializable",
                            "kotlin.Comparable",
                            "kotlin.Enum"
                          ),
                          listOf(
                            "Android",
                            "AspireHost",
                            "AzureFunction",
                            "BlazorWasm",
                            "Default",
                            "MAUI",
                            "Macios",
                            "Web",
                            "Wpf",
                            "XamlProject"
                          )
                        ),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata(
                      "state",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.EnumClassMetadata(
                          "com.jetbrains.rider.model.RdProjectState",
                          emptyList(),
                          listOf(
                            "java.io.Serializable",
                            "kotlin.Comparable",
                            "kotlin.Enum"
                          ),
                          listOf(
                            "Default",
                            "WithErrors",
                            "WithInvalidConfiguration",
                            "WithMissingPackages",
                            "WithWarnings"
                          )
                        ),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("subcaption", primitiveTypeStringNullable, false, false, false, false),
                    OwnPropertyMetadata("userData", primitiveTypeStringNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdRoslynAnalyzerDiagnosticDescriptor",
                  listOf(
                    OwnPropertyMetadata(
                      "defaultSeverity",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.EnumClassMetadata(
                          "com.jetbrains.rider.model.RoslynSeverity",
                          emptyList(),
                          listOf(
                            "java.io.Serializable",
                            "kotlin.Comparable",
                            "kotlin.Enum"
                          ),
                          listOf(
                            "EncInfo",
                            "Error",
                            "Hidden",
                            "Info",
                            "Warning"
                          )
                        ),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("description", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata("helpLinkUrl", primitiveTypeStringNullable, false, false, false, false),
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata("title", primitiveTypeStringNotNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdDependencyDescriptor",
                  listOf(
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "type",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.EnumClassMetadata(
                          "com.jetbrains.rider.model.RdDependencyType",
                          emptyList(),
                          listOf(
                            "java.io.Serializable",
                            "kotlin.Comparable",
                            "kotlin.Enum"
                          ),
                          listOf(
                            "Dependency",
                            "FrameworkReference",
                            "Package",
                            "PrivateFrameworkReference",
                            "Project",
                            "Reference",
                            "SDK",
                            "UnresolvedFrameworkReference",
                            "UnresolvedPackage",
                            "UnresolvedSDK"
                          )
                        ),
                        false,
                      ),
                      false, false, false, false,
                    )
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdUnloadProjectDescriptor",
                  listOf(
                    OwnPropertyMetadata("directoryBased", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "guid",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("java.util.UUID"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "state",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.EnumClassMetadata(
                          "com.jetbrains.rider.model.RdUnloadProjectState",
                          emptyList(),
                          listOf(
                            "java.io.Serializable",
                            "kotlin.Comparable",
                            "kotlin.Enum"
                          ),
                          listOf(
                            "Filtered",
                            "LoadFailed",
                            "NotSupported",
                            "Skipped",
                            "Unloaded"
                          )
                        ),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("tooltip", primitiveTypeStringNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdSolutionDescriptor",
                  listOf(
                    OwnPropertyMetadata(
                      "filterFilePath",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rd.ide.model.RdPath"),
                        true,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("isVirtual", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "state",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.EnumClassMetadata(
                          "com.jetbrains.rider.model.RdSolutionState",
                          emptyList(),
                          listOf(
                            "java.io.Serializable",
                            "kotlin.Comparable",
                            "kotlin.Enum"
                          ),
                          listOf(
                            "Default",
                            "WithErrors",
                            "WithWarnings"
                          )
                        ),
                        false,
                      ),
                      false, false, false, false,
                    )
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdProjectModelItemDescriptor_Unknown",
                  listOf(
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "unknownBytes",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("kotlin.ByteArray"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata(
                      "unknownId",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rd.framework.RdId"),
                        false,
                      ),
                      false, false, false, false,
                    )
                  ),
                  listOf(
                    "com.jetbrains.rd.framework.IUnknownInstance",
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdImportFolderDescriptor",
                  listOf(
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdSourceGeneratorFileDescriptor",
                  listOf(
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdAssemblyReferenceDescriptor",
                  listOf(
                    OwnPropertyMetadata("linkWarning", primitiveTypeStringNullable, false, false, false, false),
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdFileBasedProgramProjectDescriptor",
                  listOf(
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdProjectFileDescriptor",
                  listOf(
                    OwnPropertyMetadata("buildAction", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata("isInternal", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata("isLinked", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata("sortKey", primitiveTypeIntNullable, false, false, false, false),
                    OwnPropertyMetadata("userData", primitiveTypeStringNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdUnresolvedReferenceDescriptor",
                  listOf(
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata("reason", primitiveTypeStringNotNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdTargetFrameworkFolderDescriptor",
                  listOf(
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata("targetFrameworkId", primitiveTypeStringNotNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdProjectReferenceDescriptor",
                  listOf(
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                    OwnPropertyMetadata("targetProjectId", primitiveTypeIntNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "type",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.EnumClassMetadata(
                          "com.jetbrains.rider.model.RdProjectReferenceType",
                          emptyList(),
                          listOf(
                            "java.io.Serializable",
                            "kotlin.Comparable",
                            "kotlin.Enum"
                          ),
                          listOf(
                            "Inactive",
                            "Regular",
                            "Shared"
                          )
                        ),
                        false,
                      ),
                      false, false, false, false,
                    )
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdArtifactReferenceDescriptor",
                  listOf(
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        FinalClassMetadata.KnownClass("com.jetbrains.rider.model.RdProjectModelItemLocation"),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                ),
                FinalClassMetadata.ClassMetadata(
                  "com.jetbrains.rider.model.RdAnalyzerReferenceDescriptor",
                  listOf(
                    OwnPropertyMetadata("loadChildrenLazily", primitiveTypeBooleanNotNullable, false, false, false, false),
                    OwnPropertyMetadata(
                      "location",
                      ValueTypeMetadata.SimpleType.CustomType(
                        ExtendableClassMetadata.AbstractClassMetadata(
                          "com.jetbrains.rider.model.RdProjectModelItemLocation",
                          listOf(
                            "com.jetbrains.rd.util.string.IPrintable"
                          ),
                          listOf(
                            FinalClassMetadata.ClassMetadata(
                              "com.jetbrains.rider.model.RdNullLocation",
                              emptyList(),
                              listOf(
                                "com.jetbrains.rd.util.string.IPrintable",
                                "com.jetbrains.rider.model.RdProjectModelItemLocation"
                              )
                            ),
                            FinalClassMetadata.ClassMetadata(
                              "com.jetbrains.rider.model.RdCustomLocation",
                              listOf(
                                OwnPropertyMetadata(
                                  "customLocation",
                                  ValueTypeMetadata.SimpleType.CustomType(
                                    FinalClassMetadata.ClassMetadata(
                                      "com.jetbrains.rd.ide.model.RdPath",
                                      listOf(
                                        OwnPropertyMetadata("contextId", primitiveTypeStringNotNullable, false, false, false, false),
                                        OwnPropertyMetadata("value", primitiveTypeStringNotNullable, false, false, false, false)
                                      ),
                                      listOf(
                                        "com.jetbrains.rd.util.string.IPrintable"
                                      )
                                    ),
                                    false,
                                  ),
                                  false, false, false, false,
                                )
                              ),
                              listOf(
                                "com.jetbrains.rd.util.string.IPrintable",
                                "com.jetbrains.rider.model.RdProjectModelItemLocation"
                              )
                            ),
                            FinalClassMetadata.ClassMetadata(
                              "com.jetbrains.rider.model.RdProjectModelItemLocation_Unknown",
                              listOf(
                                OwnPropertyMetadata(
                                  "unknownBytes",
                                  ValueTypeMetadata.SimpleType.CustomType(
                                    FinalClassMetadata.KnownClass("kotlin.ByteArray"),
                                    false,
                                  ),
                                  false, false, false, false,
                                ),
                                OwnPropertyMetadata(
                                  "unknownId",
                                  ValueTypeMetadata.SimpleType.CustomType(
                                    FinalClassMetadata.ClassMetadata(
                                      "com.jetbrains.rd.framework.RdId",
                                      listOf(
                                        OwnPropertyMetadata("hash", primitiveTypeLongNotNullable, false, false, false, false),
                                        OwnPropertyMetadata("isNull", primitiveTypeBooleanNotNullable, false, false, false, false)
                                      ),
                                      emptyList()
                                    ),
                                    false,
                                  ),
                                  false, false, false, false,
                                )
                              ),
                              listOf(
                                "com.jetbrains.rd.framework.IUnknownInstance",
                                "com.jetbrains.rd.util.string.IPrintable",
                                "com.jetbrains.rider.model.RdProjectModelItemLocation"
                              )
                            ),
                            FinalClassMetadata.ClassMetadata(
                              "com.jetbrains.rider.model.RdNameLocation",
                              emptyList(),
                              listOf(
                                "com.jetbrains.rd.util.string.IPrintable",
                                "com.jetbrains.rider.model.RdProjectModelItemLocation"
                              )
                            )
                          )
                        ),
                        false,
                      ),
                      false, false, false, false,
                    ),
                    OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false)
                  ),
                  listOf(
                    "com.jetbrains.rd.util.string.IPrintable",
                    "com.jetbrains.rider.model.RdProjectModelItemDescriptor"
                  )
                )
              )
            ), false),
          false, false, false, false,
        ),
        OwnPropertyMetadata(
          "url",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
            true,
          ),
          false, false, false, false,
        ),
        OwnPropertyMetadata(
          "alternativeUrls",
          ValueTypeMetadata.ParameterizedType(
            primitiveTypeListNotNullable,
            listOf(
              ValueTypeMetadata.SimpleType.CustomType(
                FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
                false,
              )
            ),
          ),
          false, false, false, false,
        ),
        OwnPropertyMetadata(
          "possibleBridge",
          ValueTypeMetadata.EntityReference(
            "com.jetbrains.rider.projectView.workspace.ProjectModelPathBridgingEntity",
            true,
            ConnectionId.ConnectionType.ONE_TO_ONE,
            true,
          ),
          false, false, false, false,
        ),
        OwnPropertyMetadata(
          "parentEntity",
          ValueTypeMetadata.EntityReference(
            "com.jetbrains.rider.projectView.workspace.ProjectModelEntity",
            false,
            ConnectionId.ConnectionType.ONE_TO_MANY,
            true,
          ),
          false, false, false, false,
        ),
        OwnPropertyMetadata(
          "childrenEntities",
          ValueTypeMetadata.EntityReference(
            "com.jetbrains.rider.projectView.workspace.ProjectModelEntity",
            true,
            ConnectionId.ConnectionType.ONE_TO_MANY,
            false,
          ),
          false, false, false, false,
        )
      ),
      listOf(
        "com.intellij.platform.workspace.storage.WorkspaceEntity"
      ),
      emptyList(),
      "com.jetbrains.rider.projectView.workspace.impl.ProjectModelEntityData",
      false
    ))
    // Describes the bridging entity: an entitySource, urls as a non-null List of non-null
    // VirtualFileUrl, and bridgesFrom. bridgesFrom is the ONE_TO_ONE reference back to
    // ProjectModelEntity. Its flags (false, false) mirror the (true, true) of possibleBridge on
    // the other side. A change to the connection type or flags at one end has to be matched at the
    // other.
    addMetadata(EntityMetadata(
      "com.jetbrains.rider.projectView.workspace.ProjectModelPathBridgingEntity",
      listOf(
        OwnPropertyMetadata(
          "entitySource",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.EntitySource"),
            false,
          ),
          false, false, false, false,
        ),
        OwnPropertyMetadata(
          "urls",
          ValueTypeMetadata.ParameterizedType(
            primitiveTypeListNotNullable,
            listOf(
              ValueTypeMetadata.SimpleType.CustomType(
                FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
                false,
              )
            ),
          ),
          false, false, false, false,
        ),
        OwnPropertyMetadata(
          "bridgesFrom",
          ValueTypeMetadata.EntityReference(
            "com.jetbrains.rider.projectView.workspace.ProjectModelEntity",
            false,
            ConnectionId.ConnectionType.ONE_TO_ONE,
            false,
          ),
          false, false, false, false,
        )
      ),
      listOf(
        "com.intellij.platform.workspace.storage.WorkspaceEntity"
      ),
      emptyList(),
      "com.jetbrains.rider.projectView.workspace.impl.ProjectModelPathBridgingEntityData",
      false
    ))
    // Describes ReferencedModuleName with an entitySource, a non-null name and a symbolicId. The
    // symbolicId nests a full copy of the ReferencedModuleNameId description and carries the same
    // second flag set to true as FileSystemEntity.symbolicId. As with FileSystemEntity, the
    // supertypes add WorkspaceEntityWithSymbolicId to WorkspaceEntity.
    addMetadata(EntityMetadata(
      "com.jetbrains.rider.projectView.workspace.ReferencedModuleName",
      listOf(
        OwnPropertyMetadata(
          "entitySource",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.EntitySource"),
            false,
          ),
          false, false, false, false,
        ),
        OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
        OwnPropertyMetadata(
          "symbolicId",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.ClassMetadata(
              "com.jetbrains.rider.projectView.workspace.ReferencedModuleNameId",
              listOf(
                OwnPropertyMetadata("name", primitiveTypeStringNotNullable, false, false, false, false),
                OwnPropertyMetadata("presentableName", primitiveTypeStringNotNullable, false, false, false, false)
              ),
              listOf(
                "com.intellij.platform.workspace.storage.SymbolicEntityId"
              )
            ),
            false,
          ),
          false, true, false, false,
        )
      ),
      listOf(
        "com.intellij.platform.workspace.storage.WorkspaceEntity",
        "com.intellij.platform.workspace.storage.WorkspaceEntityWithSymbolicId"
      ),
      emptyList(),
      "com.jetbrains.rider.projectView.workspace.impl.ReferencedModuleNameData",
      false
    ))
    // Describes RepoViewedProjectEntity with a non-null shouldIndex flag, a kind whose enum has
    // the single value PACKAGE_JSON, and two non-null VirtualFileUrl properties, projectFileUrl
    // and directoryRootUrl. It holds no entity references, so nothing else in this metadata links
    // to it.
    addMetadata(EntityMetadata(
      "com.jetbrains.rider.projectView.workspace.RepoViewedProjectEntity",
      listOf(
        OwnPropertyMetadata(
          "entitySource",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.EntitySource"),
            false,
          ),
          false, false, false, false,
        ),
        OwnPropertyMetadata("shouldIndex", primitiveTypeBooleanNotNullable, false, false, false, false),
        OwnPropertyMetadata(
          "kind",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.EnumClassMetadata(
              "com.jetbrains.rider.projectView.workspace.RepoViewedProjectEntityKind",
              emptyList(),
              listOf(
                "java.io.Serializable",
                "kotlin.Comparable",
                "kotlin.Enum"
              ),
              listOf(
                "PACKAGE_JSON"
              )
            ),
            false,
          ),
          false, false, false, false,
        ),
        OwnPropertyMetadata(
          "projectFileUrl",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
            false,
          ),
          false, false, false, false,
        ),
        OwnPropertyMetadata(
          "directoryRootUrl",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
            false,
          ),
          false, false, false, false,
        )
      ),
      listOf(
        "com.intellij.platform.workspace.storage.WorkspaceEntity"
      ),
      emptyList(),
      "com.jetbrains.rider.projectView.workspace.impl.RepoViewedProjectEntityData",
      false
    ))
    // Describes SolutionPointerEntity. Its solutionEntity reference points to ProjectModelEntity
    // over a ONE_TO_ONE connection with flags (true, true). It is the only entity here with a
    // non-empty extension property list. ExtPropertyMetadata takes three flags rather than four,
    // and its last argument names ProjectModelEntity as the class that receives the
    // solutionPointerEntity property. That property points back with flags (false, true),
    // mirroring solutionEntity, so the two ends must change together.
    addMetadata(EntityMetadata(
      "com.jetbrains.rider.projectView.workspace.SolutionPointerEntity",
      listOf(
        OwnPropertyMetadata(
          "entitySource",
          ValueTypeMetadata.SimpleType.CustomType(
            FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.EntitySource"),
            false,
          ),
          false, false, false, false,
        ),
        OwnPropertyMetadata(
          "solutionEntity",
          ValueTypeMetadata.EntityReference(
            "com.jetbrains.rider.projectView.workspace.ProjectModelEntity",
            true,
            ConnectionId.ConnectionType.ONE_TO_ONE,
            true,
          ),
          false, false, false, false,
        )
      ),
      listOf(
        "com.intellij.platform.workspace.storage.WorkspaceEntity"
      ),
      listOf(
        ExtPropertyMetadata(
          "solutionPointerEntity",
          ValueTypeMetadata.EntityReference(
            "com.jetbrains.rider.projectView.workspace.SolutionPointerEntity",
            false,
            ConnectionId.ConnectionType.ONE_TO_ONE,
            true,
          ),
          false, false, false,
          "com.jetbrains.rider.projectView.workspace.ProjectModelEntity",
        )
      ),
      "com.jetbrains.rider.projectView.workspace.impl.SolutionPointerEntityData",
      false
    ))
  }

  /**
   * Passes one name and integer pair per class to addMetadataHash, with blank lines splitting the
   * pairs into four groups. The groups are: the six entities; the classes nested in the
   * FileSystemEntity and ProjectModelEntity descriptions; the remaining symbolic id and enum; and
   * the entity sources with the supertypes EntitySource, RiderEntitySource and SymbolicEntityId.
   * Names that appear only through KnownClass, such as VirtualFileUrl, UUID and ByteArray, get no
   * entry. The same holds for the supertypes WorkspaceEntity, IPrintable and IUnknownInstance. The
   * integers are literals and are copied as they stand.
   */
  override fun initializeMetadataHash() {
    // This is the first of six entity entries, one for each EntityMetadata call in
    // initializeMetadata. FileSystemEntity's nested symbolic id class has its own entry, which
    // opens the next group.
    addMetadataHash("com.jetbrains.rider.projectView.workspace.FileSystemEntity", -1640675620)
    // Pairs with the largest description, the one whose descriptor property nests the
    // RdProjectModelItemDescriptor hierarchy. Each class in that hierarchy also gets its own entry
    // in the next group. A descriptor subclass added to the metadata therefore also needs a line
    // there.
    addMetadataHash("com.jetbrains.rider.projectView.workspace.ProjectModelEntity", -1449461837)
    // The ONE_TO_ONE link between possibleBridge and bridgesFrom appears in both entity
    // descriptions. Only class names are keyed here, so this entry covers the bridging side as a
    // whole.
    addMetadataHash("com.jetbrains.rider.projectView.workspace.ProjectModelPathBridgingEntity", 1704295158)
    // Its symbolic id class, ReferencedModuleNameId, is keyed in the third group rather than
    // beside FileSystemEntityId.
    addMetadataHash("com.jetbrains.rider.projectView.workspace.ReferencedModuleName", 1159031070)
    // The enum held by its kind property, RepoViewedProjectEntityKind, gets its own entry in the
    // third group.
    addMetadataHash("com.jetbrains.rider.projectView.workspace.RepoViewedProjectEntity", 1906074619)
    // The solutionPointerEntity extension property that this entity adds to ProjectModelEntity has
    // no entry of its own, since only class names are keyed in this table.
    addMetadataHash("com.jetbrains.rider.projectView.workspace.SolutionPointerEntity", -1047778912)

    // Opens the run of entries for classes nested inside the FileSystemEntity and
    // ProjectModelEntity descriptions. FileSystemEntityId is described twice in
    // initializeMetadata, once at top level and once nested, yet takes a single entry because the
    // key is the class name.
    addMetadataHash("com.jetbrains.rider.projectView.workspace.FileSystemEntityId", 1792469211)
    // The abstract root of the descriptor hierarchy. Its own supertype list holds only IPrintable.
    // Every subclass carries loadChildrenLazily, location and name, and lists IPrintable and this
    // class as supertypes. The subclass entries that follow go in order of their names, starting
    // with RdAnalyzerReferenceDescriptor and the location classes expanded under it. Each subclass
    // is directly followed by the enums its properties hold.
    addMetadataHash("com.jetbrains.rider.model.RdProjectModelItemDescriptor", -1891183142)
    // First subclass by name. It is also the one place in the ProjectModelEntity tree where
    // RdProjectModelItemLocation is spelled out together with its subclasses. Every other
    // descriptor names location through KnownClass only, which is why the location entries follow
    // straight after this one.
    addMetadataHash("com.jetbrains.rider.model.RdAnalyzerReferenceDescriptor", -1771414222)
    // An abstract class with four subclasses: RdNullLocation, RdCustomLocation,
    // RdProjectModelItemLocation_Unknown and RdNameLocation. Each descriptor subclass holds a
    // non-null value of this type in its location property.
    addMetadataHash("com.jetbrains.rider.model.RdProjectModelItemLocation", 1216700975)
    // The only location subclass shown with a property: customLocation, a non-null RdPath. That is
    // why the RdPath entry comes directly after it.
    addMetadataHash("com.jetbrains.rider.model.RdCustomLocation", 1333482342)
    // RdPath is spelled out here with two non-null strings, contextId and value.
    // RdSolutionDescriptor.filterFilePath also holds an RdPath, but nullable and named only
    // through KnownClass. Both uses share this one entry.
    addMetadataHash("com.jetbrains.rd.ide.model.RdPath", -1480276794)
    // Its description has an empty property list, as does RdNullLocation's. The two differ only by
    // class name.
    addMetadataHash("com.jetbrains.rider.model.RdNameLocation", -970022088)
    // Declared before RdNameLocation in the metadata but keyed after it here, following name
    // order: Name sorts before Null.
    addMetadataHash("com.jetbrains.rider.model.RdNullLocation", -1802438092)
    // Holds unknownBytes as a ByteArray and unknownId as an RdId, and adds IUnknownInstance to its
    // supertypes. ByteArray gets no entry because it appears only through KnownClass.
    addMetadataHash("com.jetbrains.rider.model.RdProjectModelItemLocation_Unknown", -166811520)
    // RdId is spelled out only inside RdProjectModelItemLocation_Unknown, with a Long hash, a
    // Boolean isNull and an empty supertype list. RdProjectModelItemDescriptor_Unknown names it
    // through KnownClass.
    addMetadataHash("com.jetbrains.rd.framework.RdId", 1384377107)
    // Carries only the three properties that every descriptor subclass shares.
    // RdAnalyzerReferenceDescriptor, RdReferencedModuleNameDescriptor, RdImportFolderDescriptor,
    // RdSourceGeneratorFileDescriptor, RdSourceGeneratorFolderDescriptor and
    // RdFileBasedProgramProjectDescriptor are the same in this respect.
    addMetadataHash("com.jetbrains.rider.model.RdArtifactReferenceDescriptor", -2004783098)
    // Adds a nullable linkWarning string to the shared three properties.
    addMetadataHash("com.jetbrains.rider.model.RdAssemblyReferenceDescriptor", 92030092)
    // Adds a non-null type property of the enum RdDependencyType. Following the holder-then-enum
    // order, that enum's entry comes right after this one.
    addMetadataHash("com.jetbrains.rider.model.RdDependencyDescriptor", -423072987)
    // Ten values, stored in name order from Dependency to UnresolvedSDK. Every enum description
    // here has an empty property list and lists Serializable, Comparable and Enum as supertypes. A
    // new value goes into its sorted place in that list.
    addMetadataHash("com.jetbrains.rider.model.RdDependencyType", 905215113)
    // Holds a non-null type of RdDependencyFolderDescriptorType. Its name sorts after
    // RdDependencyDescriptor's, and its enum follows directly.
    addMetadataHash("com.jetbrains.rider.model.RdDependencyFolderDescriptor", 467776396)
    // Twelve values from Analyzers to WebReference in name order. SDK sorts ahead of
    // SourceGenerator because an upper-case D has a lower character code than a lower-case o.
    addMetadataHash("com.jetbrains.rider.model.RdDependencyFolderDescriptorType", -1601334498)
    // Shares only the common three properties. It sits between RdDependencyFolderDescriptorType
    // and RdImportDescriptor by name order.
    addMetadataHash("com.jetbrains.rider.model.RdFileBasedProgramProjectDescriptor", 162521235)
    // The only holder of a non-null Int, importLine. It also has a nullable comment and an
    // isUserImport flag.
    addMetadataHash("com.jetbrains.rider.model.RdImportDescriptor", -755461593)
    // Shares only the common three properties. None of its properties refers to
    // RdImportDescriptor.
    addMetadataHash("com.jetbrains.rider.model.RdImportFolderDescriptor", -1967570452)
    // The largest subclass. It has nullable strings baseDirectory, directoryName, subcaption and
    // userData, and flags directoryBased, excludedFromBuild, isDotNetCore and isModifiable.
    // knownTargets is a ParameterizedType List of non-null String. It also has a UUID
    // originalGuid, a non-null originalName, and two enums whose entries follow in property order.
    addMetadataHash("com.jetbrains.rider.model.RdProjectDescriptor", 1692875725)
    // Ten values for RdProjectDescriptor.specificType. They are sorted by character code, so MAUI
    // precedes Macios: upper-case A sorts before lower-case a.
    addMetadataHash("com.jetbrains.rider.model.RdProjectType", 1576641292)
    // Five values for RdProjectDescriptor.state, from Default to WithWarnings. RdSolutionState
    // reuses three of these names but is a separate enum with its own entry.
    addMetadataHash("com.jetbrains.rider.model.RdProjectState", -999445063)
    // Adds a non-null buildAction string, isInternal and isLinked flags, a nullable Int sortKey
    // and a nullable userData.
    addMetadataHash("com.jetbrains.rider.model.RdProjectFileDescriptor", 236682933)
    // Carries everything RdProjectFileDescriptor has except buildAction, and adds
    // allowsNonExistence and isAppDesigner flags.
    addMetadataHash("com.jetbrains.rider.model.RdProjectFolderDescriptor", -271503667)
    // The descriptor fallback. Like RdProjectModelItemLocation_Unknown, it holds unknownBytes and
    // unknownId and lists IUnknownInstance. Here unknownId names RdId only through KnownClass; the
    // full RdId description is the one under the location fallback.
    addMetadataHash("com.jetbrains.rider.model.RdProjectModelItemDescriptor_Unknown", -1159376660)
    // Adds a nullable Int targetProjectId and a non-null type of RdProjectReferenceType.
    addMetadataHash("com.jetbrains.rider.model.RdProjectReferenceDescriptor", -1818643080)
    // Three values: Inactive, Regular and Shared.
    addMetadataHash("com.jetbrains.rider.model.RdProjectReferenceType", 367948454)
    // A descriptor class that shares only the common three properties. It is distinct from the
    // ReferencedModuleName entity and its ReferencedModuleNameId, which have entries of their own.
    addMetadataHash("com.jetbrains.rider.model.RdReferencedModuleNameDescriptor", -1241075825)
    // Adds non-null description and title strings, a nullable helpLinkUrl, and a defaultSeverity
    // of RoslynSeverity.
    addMetadataHash("com.jetbrains.rider.model.RdRoslynAnalyzerDiagnosticDescriptor", -86305577)
    // Five values from EncInfo to Warning. It lacks the Rd prefix, so by its own name it would
    // sort after every Rd entry. It is placed directly after its holder instead.
    addMetadataHash("com.jetbrains.rider.model.RoslynSeverity", -667492514)
    // Adds filterFilePath as a nullable RdPath, an isVirtual flag, and a state of RdSolutionState.
    addMetadataHash("com.jetbrains.rider.model.RdSolutionDescriptor", -1039544225)
    // Three values: Default, WithErrors and WithWarnings.
    addMetadataHash("com.jetbrains.rider.model.RdSolutionState", 1944766481)
    // Adds a non-null UUID guid and a nullable userData. UUID gets no entry because it appears
    // only through KnownClass, as it also does in RdProjectDescriptor and
    // RdUnloadProjectDescriptor.
    addMetadataHash("com.jetbrains.rider.model.RdSolutionFolderDescriptor", 1016269770)
    // Shares only the common three properties. File sorts before Folder, so this entry precedes
    // RdSourceGeneratorFolderDescriptor, although the metadata declares them in the opposite
    // order.
    addMetadataHash("com.jetbrains.rider.model.RdSourceGeneratorFileDescriptor", -42077589)
    // Shares only the common three properties with every other subclass.
    addMetadataHash("com.jetbrains.rider.model.RdSourceGeneratorFolderDescriptor", 1622468537)
    // Adds nullable defaultValue and value strings and a non-null varName.
    addMetadataHash("com.jetbrains.rider.model.RdSqlCmdVariableDescriptor", -768663369)
    // Adds a non-null targetFrameworkId string.
    addMetadataHash("com.jetbrains.rider.model.RdTargetFrameworkFolderDescriptor", -856951899)
    // Adds a directoryBased flag, a UUID guid, a nullable tooltip, and a state of
    // RdUnloadProjectState.
    addMetadataHash("com.jetbrains.rider.model.RdUnloadProjectDescriptor", 2144956622)
    // Five values from Filtered to Unloaded, held by RdUnloadProjectDescriptor.state.
    addMetadataHash("com.jetbrains.rider.model.RdUnloadProjectState", -1277782768)
    // Adds a non-null reason string.
    addMetadataHash("com.jetbrains.rider.model.RdUnresolvedReferenceDescriptor", -1938691854)
    // The last descriptor subclass by name. It adds a non-null type of
    // RdWebReferenceDescriptorType.
    addMetadataHash("com.jetbrains.rider.model.RdWebReferenceDescriptor", 1316081998)
    // Three values: Metadata, MetadataStorage and Reference. This entry closes the run of nested
    // classes.
    addMetadataHash("com.jetbrains.rider.model.RdWebReferenceDescriptorType", 2049527270)

    // Described both at top level and inside ReferencedModuleName.symbolicId, yet keyed once, here
    // rather than beside FileSystemEntityId.
    addMetadataHash("com.jetbrains.rider.projectView.workspace.ReferencedModuleNameId", -291824435)
    // Has the single value PACKAGE_JSON and is held only by RepoViewedProjectEntity.kind.
    addMetadataHash("com.jetbrains.rider.projectView.workspace.RepoViewedProjectEntityKind", 60578165)

    // EntitySource has no addMetadata call in this object. It appears as a supertype of the three
    // object descriptions and as the KnownClass type of every entity's entitySource property.
    addMetadataHash("com.intellij.platform.workspace.storage.EntitySource", -398170518)
    // An object description whose only supertype is EntitySource. Its nullable virtualFileUrl has
    // no separate entry because VirtualFileUrl appears only through KnownClass.
    addMetadataHash("com.jetbrains.rider.projectView.workspace.RepoViewedEntitySource", 1586551708)
    // Named only as a supertype of the two WorkspaceModelUpdater sources; no description of its
    // own is registered.
    addMetadataHash("com.jetbrains.rider.projectView.workspace.RiderEntitySource", -972553848)
    // The supertype of both id classes, FileSystemEntityId and ReferencedModuleNameId. Other
    // supertype names, such as WorkspaceEntity, IPrintable and IUnknownInstance, get no entry.
    addMetadataHash("com.intellij.platform.workspace.storage.SymbolicEntityId", -1066470116)
    // Uses the same escaped dollar as the metadata, so this key matches the name given to
    // addMetadata character for character.
    addMetadataHash("com.jetbrains.rider.projectView.workspace.impl.WorkspaceModelUpdater\$RiderBackendEntitySource", -992626357)
    // The last entry. Its key differs from the one before only in the nested class name, just as
    // their descriptions differ only in name.
    addMetadataHash("com.jetbrains.rider.projectView.workspace.impl.WorkspaceModelUpdater\$RiderBackendTransientEntitySource", 1299185121)
  }
}
