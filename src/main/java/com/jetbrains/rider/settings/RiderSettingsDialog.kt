/*
 * Extends the platform's settings dialog with three constructors, one for each super constructor
 * it forwards to, each taking the same arguments plus a SettingsViewModelHost that it stores. Code
 * holding the dialog reaches the project's view model, and through it the selected settings layer,
 * by way of viewModelHost.
 */
package com.jetbrains.rider.settings

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.newEditor.SettingsDialog
import com.intellij.openapi.project.Project
import java.awt.Component

/** The settings dialog, in each of the platform's forms, bound to the project's settings view model. */
class RiderSettingsDialog : SettingsDialog {
    /**
     * Assigned in each constructor body after the super call, so it is not yet set while the super
     * constructor runs.
     */
    val viewModelHost: SettingsViewModelHost

    constructor(
        project: Project?,
        key: String,
        configurable: Configurable,
        showApplyButton: Boolean,
        showResetButton: Boolean,
        viewModelHost: SettingsViewModelHost
    ) : super(project, key, configurable, showApplyButton, showResetButton) {
        this.viewModelHost = viewModelHost
    }

    constructor(
        project: Project,
        groups: List<ConfigurableGroup>,
        configurable: Configurable?,
        filter: String?,
        viewModelHost: SettingsViewModelHost
    ) : super(project, groups, configurable, filter) {
        this.viewModelHost = viewModelHost
    }

    constructor(
        parent: Component,
        key: String,
        configurable: Configurable,
        showApplyButton: Boolean,
        showResetButton: Boolean,
        viewModelHost: SettingsViewModelHost
    ) : super(parent, key, configurable, showApplyButton, showResetButton) {
        this.viewModelHost = viewModelHost
    }
}
