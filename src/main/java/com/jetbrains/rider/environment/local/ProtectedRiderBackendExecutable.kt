/*
 * Holds a backend executable file together with a flag saying whether crossgen applies to it.
 */
package com.jetbrains.rider.environment.local

import java.io.File

data class ProtectedRiderBackendExecutable(val crossgen: Boolean, val file: File)
