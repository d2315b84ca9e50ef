// Stand-in for the IDE platform (host): a message bundle, a properties file beside the classes.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(private val bundleClass: Class<*>, private val pathToBundle: String) {
    private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(pathToBundle, java.util.Locale.ROOT, bundleClass.classLoader) }

    /** The text for [key] with `{0}`, `{1}`... filled in from [params]. */
    fun getMessage(key: String, vararg params: Any): String {
        val text = bundle.getString(key)
        return if (params.isEmpty()) text else MessageFormat.format(text, *params)
    }
}
