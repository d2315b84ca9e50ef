// Stand-in for the IDE platform (host): the new-project wizard's step for one kind of project: the
// folder to make it in, and the settings its generator asks for beneath.
package com.intellij.ide.util.projectWizard

import com.intellij.platform.DirectoryProjectGenerator
import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

open class AbstractNewProjectStep {
    /** What the wizard does once the user confirms the step. */
    abstract class AbstractCallback<T>
}

open class ProjectSettingsStepBase<T>(
    val projectGenerator: DirectoryProjectGenerator<T>?,
    val callback: AbstractNewProjectStep.AbstractCallback<T>?,
) {
    val locationField = JTextField(System.getProperty("user.home"), 40)

    /** The settings beneath the location; none by default. */
    protected open fun createAdvancedSettings(): JPanel? = null

    /** The whole step: the location, then the advanced settings. */
    fun createPanel(): JPanel = JPanel(BorderLayout()).apply {
        add(JPanel().apply { add(JLabel("Location:")); add(locationField) }, BorderLayout.NORTH)
        createAdvancedSettings()?.let { add(it, BorderLayout.CENTER) }
    }
}
