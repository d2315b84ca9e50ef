// Stand-in for the IDE platform (host): a logger that keeps each line in the host's log and prints
// warnings and errors.
package com.intellij.openapi.diagnostic

open class Logger(private val category: String) {
    val isDebugEnabled: Boolean get() = false

    fun trace(message: String) = log("TRACE", message, null)
    fun debug(message: String, t: Throwable? = null) = log("DEBUG", message, t)
    fun info(message: String, t: Throwable? = null) = log("INFO", message, t)
    fun warn(message: String, t: Throwable? = null) = log("WARN", message, t)
    fun error(message: String, t: Throwable? = null) = log("ERROR", message, t)
    fun warn(t: Throwable) = log("WARN", t.toString(), t)
    fun error(t: Throwable) = log("ERROR", t.toString(), t)
    val isTraceEnabled: Boolean get() = false
    fun warnWithDebug(message: String, t: Throwable) = log("WARN", message, t)

    /** Logs an error when [value] is false; returns [value]. */
    fun assertTrue(value: Boolean, message: String? = null): Boolean = value.also { if (!it) error(message ?: "Assertion failed") }

    private fun log(level: String, message: String, t: Throwable?) {
        val line = "$level [$category] $message" + (t?.let { ": $it" } ?: "")
        synchronized(lines) { lines.add(line) }
        if (level == "WARN" || level == "ERROR") System.err.println(line)
    }

    companion object {
        /** Every line logged, in order. */
        val lines = mutableListOf<String>()

        @JvmStatic
        fun getInstance(category: String) = Logger(category)

        @JvmStatic
        fun getInstance(cl: Class<*>) = Logger(cl.simpleName)
    }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

fun Any.thisLogger(): Logger = Logger.getInstance(this::class.java)
