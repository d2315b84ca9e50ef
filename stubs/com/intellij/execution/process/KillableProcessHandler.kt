// Stand-in for the IDE platform (host): runs a command line as a process of this machine. Once
// notified to start, it reads the process's output, line by line, to its listeners, and tells them
// when the process ends; it can kill the process.
package com.intellij.execution.process

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.util.Key
import com.intellij.util.io.BaseOutputReader
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList

open class KillableProcessHandler(commandLine: GeneralCommandLine) {
    val process: Process = commandLine.createProcess()
    private val listeners = CopyOnWriteArrayList<ProcessListener>()

    @Volatile
    var isProcessTerminating = false
        private set

    val isProcessTerminated: Boolean get() = !process.isAlive

    protected open fun readerOptions(): BaseOutputReader.Options = BaseOutputReader.Options()

    fun addProcessListener(listener: ProcessListener) {
        listeners.add(listener)
    }

    fun startNotify() {
        listeners.forEach { it.startNotified(ProcessEvent(this)) }
        val readers = listOf(read(process.inputStream, ProcessOutputType.STDOUT), read(process.errorStream, ProcessOutputType.STDERR))
        Thread({
            val exitCode = process.waitFor()
            readers.forEach { it.join() }
            isProcessTerminating = false
            notifyText("Process finished with exit code $exitCode\n", ProcessOutputType.SYSTEM)
            listeners.forEach { it.processTerminated(ProcessEvent(this, exitCode = exitCode)) }
        }, "Process handler of ${process.pid()}").apply { isDaemon = true }.start()
    }

    private fun read(stream: InputStream, type: Key<*>): Thread =
        Thread({ stream.bufferedReader().forEachLine { notifyText(it + "\n", type) } }, "Output reader of ${process.pid()}")
            .apply { isDaemon = true; start() }

    private fun notifyText(text: String, type: Key<*>) = listeners.forEach { it.onTextAvailable(ProcessEvent(this, text), type) }

    fun killProcess() {
        isProcessTerminating = true
        process.descendants().forEach { it.destroyForcibly() }
        process.destroyForcibly()
    }
}
