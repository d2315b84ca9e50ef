// Stand-in for the IDE platform (host): how a process's output is read. The stand-in handler reads
// each line as it comes, so a process that prints little costs no more than one that prints much.
package com.intellij.util.io

abstract class BaseOutputReader {
    open class Options {
        companion object {
            fun forMostlySilentProcess() = Options()
        }
    }
}
