// Stand-in for the C/C++ platform's debug process (host). It owns the debugger driver and runs its
// commands one at a time on a thread of its own, holds the session and the frame the program is
// stopped at, and creates the types helper and the evaluator helper that plug-ins register for
// C++ (`cidr.debugger.typesHelper` / `cidr.debugger.evaluatorHelper`, by language) for itself.
package com.jetbrains.cidr.execution.debugger

import com.intellij.lang.LanguageExtensionPoint
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSourcePosition
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.evaluation.CidrDebuggerTypesHelperBase
import com.jetbrains.cidr.execution.debugger.memory.CidrDisasmDoc
import com.jetbrains.cidr.execution.debugger.memory.CidrMemoryDoc
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

class DebuggerCommandExecutor(private val driver: DebuggerDriver) {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "Debugger command thread").apply { isDaemon = true } }
    private val dispatcher = executor.asCoroutineDispatcher()

    suspend fun <T> executeCommandSuspend(command: (DebuggerDriver) -> T): T = withContext(dispatcher) { command(driver) }

    /** Runs [command] later, on the command thread. */
    fun postCommand(command: (DebuggerDriver) -> Unit) {
        executor.execute { command(driver) }
    }

    fun shutdown() = executor.shutdown()
}

class CidrDebugProcess(val project: Project, driver: DebuggerDriver) {
    val session = XDebugSession(project)
    val debuggerCommandExecutor = DebuggerCommandExecutor(driver)
    val typesHelper: CidrDebuggerTypesHelperBase? = createHelper(TYPES_HELPER_EP, this)
    val evaluatorHelper: CidrEvaluatorHelper = createHelper(EVALUATOR_HELPER_EP) ?: CidrEvaluatorHelper()

    /** The disassembly of the code the program runs, loaded as frames ask for it. */
    val disassembly: CidrMemoryDoc<*> by lazy { CidrDisasmDoc(project, debuggerCommandExecutor) }

    @Volatile
    var currentFrame: CidrStackFrame? = null
        private set

    val currentPosition: XSourcePosition? get() = currentFrame?.sourcePosition

    /** The program stopped: [frame] is the frame shown. */
    fun stopAt(frame: CidrStackFrame) {
        currentFrame = frame
        session.paused()
    }

    fun resume() {
        currentFrame = null
        session.resumed()
    }

    fun stop() {
        currentFrame = null
        session.stopped()
        debuggerCommandExecutor.shutdown()
    }

    private inline fun <reified T : Any> createHelper(point: ExtensionPointName<LanguageExtensionPoint<T>>, vararg args: Any): T? {
        val bean = point.extensionList.firstOrNull { it.language == LANGUAGE } ?: return null
        val cls = Class.forName(bean.implementationClass)
        return T::class.java.cast(cls.constructors.first { it.parameterCount == args.size }.newInstance(*args))
    }

    companion object {
        /** The language this process debugs, as helpers are registered for it. */
        const val LANGUAGE = "C++"
        val TYPES_HELPER_EP = ExtensionPointName<LanguageExtensionPoint<CidrDebuggerTypesHelperBase>>("cidr.debugger.typesHelper")
        val EVALUATOR_HELPER_EP = ExtensionPointName<LanguageExtensionPoint<CidrEvaluatorHelper>>("cidr.debugger.evaluatorHelper")
    }
}
