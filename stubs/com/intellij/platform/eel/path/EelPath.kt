// Stand-in for the IDE platform's environment API (host): an absolute path on a machine, which
// prints as that machine writes it.
package com.intellij.platform.eel.path

import com.intellij.platform.eel.EelDescriptor
import java.nio.file.Path

class EelPath private constructor(val descriptor: EelDescriptor, private val path: String) {
    override fun toString() = path

    override fun equals(other: Any?) = other is EelPath && other.descriptor == descriptor && other.path == path
    override fun hashCode() = path.hashCode()

    companion object {
        /** A path that is not absolute is refused. */
        fun parse(raw: String, descriptor: EelDescriptor): EelPath {
            val path = Path.of(raw)
            require(path.isAbsolute) { "Not an absolute path: '$raw'" }
            return EelPath(descriptor, path.normalize().toString())
        }
    }
}
