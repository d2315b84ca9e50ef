/*
 * Carries version metadata for one file as an immutable value, which Mappers.kt fills field by
 * field from RdFileVersionInfo.
 */
package com.jetbrains.rider.ijent.sidecar.models

/**
 * Data class equality compares every field, and nothing checks that the numeric version parts
 * agree with the fileVersion or productVersion strings.
 */
data class DotNetFileVersionInfo(
  val comments: String?,
  val companyName: String?,
  val fileBuildPart: Int,
  val fileDescription: String?,
  val fileMajorPart: Int,
  val fileMinorPart: Int,
  val fileName: String,
  val filePrivatePart: Int,
  val fileVersion: String?,
  val internalName: String?,
  val isDebug: Boolean,
  val isPatched: Boolean,
  val isPrivateBuild: Boolean,
  val isPreRelease: Boolean,
  val isSpecialBuild: Boolean,
  val language: String?,
  val legalCopyright: String?,
  val legalTrademarks: String?,
  val originalFilename: String?,
  val privateBuild: String?,
  val productBuildPart: Int,
  val productMajorPart: Int,
  val productMinorPart: Int,
  val productName: String?,
  val productPrivatePart: Int,
  val productVersion: String?,
  val specialBuild: String?,
)
