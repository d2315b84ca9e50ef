// Stand-in for the IDE platform (host): a path on another machine, with that machine's separator.
package com.intellij.remote

class RemoteFile private constructor(val path: String) {
    companion object {
        @JvmStatic
        fun createRemoteFile(path: String, isWindows: Boolean): RemoteFile =
            RemoteFile(if (isWindows) path.replace('/', '\\') else path.replace('\\', '/'))

        @JvmStatic
        fun createRemoteFile(parent: String, child: String, isWindows: Boolean): RemoteFile {
            val separator = if (isWindows) '\\' else '/'
            return createRemoteFile(parent.trimEnd('/', '\\') + separator + child.trimStart('/', '\\'), isWindows)
        }
    }
}
