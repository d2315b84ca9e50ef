/*
 * Converts RdAssemblyName and RdFileVersionInfo into the local DotNetAssemblyName and
 * DotNetFileVersionInfo models through extension functions. Each property is copied by matching
 * name, with no checks, defaults or transformation, so null values pass through unchanged.
 */
package com.jetbrains.rider.ijent.sidecar.models

import com.jetbrains.ijent.sidecar.models.RdAssemblyName
import com.jetbrains.ijent.sidecar.models.RdFileVersionInfo

/**
 * Copies the receiver's fullName as it is, including an empty one.
 */
fun RdAssemblyName.fromRd(): DotNetAssemblyName {
  return DotNetAssemblyName(
    fullName = fullName,
  )
}

/**
 * Named arguments keep the many same-typed Int and String fields from being swapped if constructor
 * parameters are reordered.
 */
fun RdFileVersionInfo.fromRd(): DotNetFileVersionInfo {
  return DotNetFileVersionInfo(
    comments = comments,
    companyName = companyName,
    fileBuildPart = fileBuildPart,
    fileDescription = fileDescription,
    fileMajorPart = fileMajorPart,
    fileMinorPart = fileMinorPart,
    fileName = fileName,
    filePrivatePart = filePrivatePart,
    fileVersion = fileVersion,
    internalName = internalName,
    isDebug = isDebug,
    isPatched = isPatched,
    isPrivateBuild = isPrivateBuild,
    isPreRelease = isPreRelease,
    isSpecialBuild = isSpecialBuild,
    language = language,
    legalCopyright = legalCopyright,
    legalTrademarks = legalTrademarks,
    originalFilename = originalFilename,
    privateBuild = privateBuild,
    productBuildPart = productBuildPart,
    productMajorPart = productMajorPart,
    productMinorPart = productMinorPart,
    productName = productName,
    productPrivatePart = productPrivatePart,
    productVersion = productVersion,
    specialBuild = specialBuild,
  )
}
