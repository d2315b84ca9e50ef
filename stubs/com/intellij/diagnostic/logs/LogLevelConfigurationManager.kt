// Stand-in for the IDE platform (host): the debug log settings, the categories a user has asked to
// be logged in detail.
package com.intellij.diagnostic.logs

data class LogCategory(val category: String)

class LogLevelConfigurationManager private constructor() {
    @Volatile
    var categories: List<LogCategory> = emptyList()
        private set

    fun setCategories(categories: List<LogCategory>) {
        this.categories = categories.toList()
    }

    companion object {
        private val instance = LogLevelConfigurationManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
