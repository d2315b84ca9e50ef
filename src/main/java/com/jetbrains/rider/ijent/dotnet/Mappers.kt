/*
 * Converts .NET model objects produced by the sidecar into the matching rd protocol models. Each
 * value is copied by name with no checks or changes, so nulls and values pass through as they are.
 */
package com.jetbrains.rider.ijent.dotnet

import com.jetbrains.rd.ide.model.RdAssemblyName
import com.jetbrains.rd.ide.model.RdFileVersionInfo
import com.jetbrains.rider.ijent.sidecar.models.DotNetAssemblyName
import com.jetbrains.rider.ijent.sidecar.models.DotNetFileVersionInfo

/**
 * Only the full assembly name is carried over.
 */
fun DotNetAssemblyName.toRd(): RdAssemblyName { return RdAssemblyName(
  fullName = fullName,
) }

/**
 * Version parts, flags and descriptive strings are copied one for one, and any field not listed
 * here is absent from the protocol model.
 */
fun DotNetFileVersionInfo.toRd(): RdFileVersionInfo { return RdFileVersionInfo(
  comments = this.comments,
  companyName = this.companyName,
  fileBuildPart = this.fileBuildPart,
  fileDescription = this.fileDescription,
  fileMajorPart = this.fileMajorPart,
  fileMinorPart = this.fileMinorPart,
  fileName = this.fileName,
  filePrivatePart = this.filePrivatePart,
  fileVersion = this.fileVersion,
  internalName = this.internalName,
  isDebug = this.isDebug,
  isPatched = this.isPatched,
  isPrivateBuild = this.isPrivateBuild,
  isPreRelease = this.isPreRelease,
  isSpecialBuild = this.isSpecialBuild,
  language = this.language,
  legalCopyright = this.legalCopyright,
  legalTrademarks = this.legalTrademarks,
  originalFilename = this.originalFilename,
  privateBuild = this.privateBuild,
  productBuildPart = this.productBuildPart,
  productMajorPart = this.productMajorPart,
  productMinorPart = this.productMinorPart,
  productName = this.productName,
  productPrivatePart = this.productPrivatePart,
  productVersion = this.productVersion,
  specialBuild = this.specialBuild,
) }
