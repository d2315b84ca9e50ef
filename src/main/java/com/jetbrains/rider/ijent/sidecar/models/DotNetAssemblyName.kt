/*
 * Holds a .NET assembly's full name as one unparsed string.
 */
package com.jetbrains.rider.ijent.sidecar.models

data class DotNetAssemblyName(val fullName: String)
