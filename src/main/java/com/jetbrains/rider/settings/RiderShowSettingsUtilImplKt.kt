@file:JvmName("RiderShowSettingsUtilImplKt")

package com.jetbrains.rider.settings

import com.intellij.openapi.diagnostic.Logger

/**
 * One logger, named after RiderShowSettingsUtilImpl, shared by the settings package.
 */
internal val LOG = Logger.getInstance(RiderShowSettingsUtilImpl::class.java)
