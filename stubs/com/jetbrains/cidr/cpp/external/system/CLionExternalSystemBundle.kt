// Stand-in for the C/C++ platform (host): the texts of its external build system support.
package com.jetbrains.cidr.cpp.external.system

import java.text.MessageFormat

object CLionExternalSystemBundle {
    private val texts = mapOf(
        "project.path.invalid.message" to "The project path {0} is invalid",
    )

    fun message(key: String, vararg params: Any): String = MessageFormat.format(texts.getValue(key), *params)
}
