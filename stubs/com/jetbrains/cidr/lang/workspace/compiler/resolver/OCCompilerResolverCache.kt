// Stand-in for the C/C++ platform (host): what one reload learns by asking compilers (their
// defines, their header paths), kept for the rest of it. The stand-in asks compilers nothing.
package com.jetbrains.cidr.lang.workspace.compiler.resolver

class OCCompilerResolverCache
