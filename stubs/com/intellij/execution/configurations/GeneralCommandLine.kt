// Stand-in for the IDE platform (host): a command line to start a process with: the program, its
// arguments, and variables added to those the process inherits from the IDE.
package com.intellij.execution.configurations

open class GeneralCommandLine {
    var exePath: String = ""
        private set
    val parametersList = mutableListOf<String>()
    val environment = LinkedHashMap<String, String>()

    fun withExePath(exePath: String) = apply { this.exePath = exePath }

    fun withParameters(parameters: List<String>) = apply { parametersList.addAll(parameters) }

    fun withEnvironment(environment: Map<String, String>) = apply { this.environment.putAll(environment) }

    fun getCommandLineString(): String = (listOf(exePath) + parametersList).joinToString(" ")

    fun createProcess(): Process {
        val builder = ProcessBuilder(listOf(exePath) + parametersList)
        builder.environment().putAll(environment)
        return builder.start()
    }
}
