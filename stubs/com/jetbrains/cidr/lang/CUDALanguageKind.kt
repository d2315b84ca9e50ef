// Stand-in for the C/C++ platform (host): the CUDA kind of source.
package com.jetbrains.cidr.lang

enum class CUDALanguageKind : OCLanguageKind { CUDA }
