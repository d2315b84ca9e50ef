// Stand-in for the IDE platform (host): commands, the units of undo. Here a command runs its block
// at once; the host keeps no undo history.
package com.intellij.openapi.command

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

class CommandProcessor private constructor() {
    @Volatile
    var currentCommandName: String? = null
        private set

    fun executeCommand(project: Project?, runnable: Runnable, name: String?, groupId: Any?) {
        val outer = currentCommandName
        currentCommandName = name
        try {
            runnable.run()
        } finally {
            currentCommandName = outer
        }
    }

    companion object {
        private val instance = CommandProcessor()

        @JvmStatic
        fun getInstance() = instance
    }
}

fun interface ThrowableRunnable<E : Throwable> {
    fun run()
}

class WriteCommandAction private constructor(private val project: Project?) {
    /** Runs [action] in a write action inside a command. */
    fun <E : Throwable> run(action: ThrowableRunnable<E>) {
        CommandProcessor.getInstance().executeCommand(project, {
            ApplicationManager.getApplication().runWriteAction(Runnable { action.run() })
        }, null, null)
    }

    companion object {
        @JvmStatic
        fun writeCommandAction(project: Project?) = WriteCommandAction(project)
    }
}
