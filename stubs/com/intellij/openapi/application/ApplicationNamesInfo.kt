// Stand-in for the IDE platform (host): the product's names.
package com.intellij.openapi.application

class ApplicationNamesInfo private constructor() {
    val productName: String get() = "Stand-in IDE"

    companion object {
        private val instance = ApplicationNamesInfo()

        @JvmStatic
        fun getInstance() = instance
    }
}
