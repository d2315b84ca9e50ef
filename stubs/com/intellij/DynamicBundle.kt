// Stand-in for the IDE platform (host): a message bundle read from the plug-in's resources.
package com.intellij

import java.text.MessageFormat
import java.util.Locale
import java.util.ResourceBundle

open class DynamicBundle(private val bundleClass: Class<*>, private val pathToBundle: String) {
    private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(pathToBundle, Locale.ROOT, bundleClass.classLoader) }

    fun getMessage(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
