// Stand-in for the IDE platform (host): this machine's general settings.
package com.intellij.ide

class GeneralLocalSettings private constructor() {
    /** The browser used when the default browser policy is ALTERNATIVE. */
    @Volatile
    var browserPath: String = ""

    companion object {
        private val instance = GeneralLocalSettings()

        @JvmStatic
        fun getInstance() = instance
    }
}
