// Stand-in for the IDE platform (host): where the running application is found.
package com.intellij.openapi.application

object ApplicationManager {
    @Volatile
    private var application: Application? = null

    @JvmStatic
    fun getApplication(): Application = application ?: throw IllegalStateException("The host is not started")

    /** The stand-in host sets the application it starts. */
    fun setApplication(app: Application?) {
        application = app
    }
}
