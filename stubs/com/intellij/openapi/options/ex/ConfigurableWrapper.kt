// Stand-in for the IDE platform (host): a settings page that plugin.xml declares, by id and name;
// its class is created the first time the page is asked for more. Pages declared with this one's
// id as their parentId are its children.
package com.intellij.openapi.options.ex

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.options.UnnamedConfigurable
import javax.swing.JComponent

class ConfigurableWrapper(
    private val id: String,
    private val displayName: String?,
    private val create: () -> UnnamedConfigurable
) : SearchableConfigurable, Configurable.Composite {
    val children = mutableListOf<Configurable>()

    val configurable: UnnamedConfigurable by lazy(create)

    override fun getId(): String = id
    override fun getDisplayName(): String = displayName ?: (configurable as? Configurable)?.displayName ?: id
    override fun getConfigurables(): Array<Configurable> = children.toTypedArray()
    override fun createComponent(): JComponent? = configurable.createComponent()
    override fun isModified(): Boolean = configurable.isModified
    override fun apply() = configurable.apply()
    override fun reset() = configurable.reset()
    override fun disposeUIResources() = configurable.disposeUIResources()
    override fun toString() = getDisplayName()
}
