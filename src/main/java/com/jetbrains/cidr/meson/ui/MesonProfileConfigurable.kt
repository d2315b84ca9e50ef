/*
 * Keeps a Meson profile in step with four Swing fields: reset copies the applied profile into
 * them, apply copies them back, and isModified builds a fresh profile from the fields and compares
 * it with the applied one.
 */
package com.jetbrains.cidr.meson.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.meson.bundle.MesonBundle
import com.jetbrains.cidr.meson.settings.MesonProfileSettings
import com.jetbrains.cidr.meson.ui.executable.MesonCacheExecutableWithBrowseActionComboBox
import javax.swing.JComponent
import javax.swing.JTextField

/**
 * Edits one Meson profile: its toolchain, build directory, setup options and meson executable.
 * [profile] is the profile as last applied.
 */
class MesonProfileConfigurable(profile: MesonProfileSettings, project: Project) : Disposable {
    var profile: MesonProfileSettings = profile
        private set

    /**
     * The leading null entry stands for the default toolchain and is shown with the bundle's
     * default label; the other entries are the toolchain names configured when this is built.
     */
    val toolchainComboBox = ComboBox(arrayOf<String?>(null) + CPPToolchains.getInstance().toolchains.map { it.name }).apply {
        renderer = textListCellRenderer(MesonBundle.message("settings.profile.toolchain.default")) { it }
    }
    val buildDirectoryField = JTextField(30)
    val setupOptionsField = JTextField(30)
    val executableComboBox = MesonCacheExecutableWithBrowseActionComboBox(project, MesonBundle.message("settings.profile.executable.browse.title"))

    /**
     * Data class equality compares every property, and editedProfile trims the text, so trailing
     * spaces alone do not count as a change.
     */
    val isModified: Boolean get() = editedProfile() != profile

    init {
        // Filling the fields at construction keeps isModified false until the user edits
        // something.
        reset()
    }

    fun createComponent(): JComponent = panel {
        row(MesonBundle.message("settings.profile.toolchain")) { cell(toolchainComboBox) }
        row(MesonBundle.message("settings.profile.build.directory")) { cell(buildDirectoryField) }
        row(MesonBundle.message("settings.profile.setup.options")) { cell(setupOptionsField) }
        row(MesonBundle.message("settings.profile.executable")) { cell(executableComboBox) }
    }

    fun apply() {
        profile = editedProfile()
    }

    fun reset() {
        toolchainComboBox.selectedItem = profile.toolchainName
        buildDirectoryField.text = profile.buildDir
        setupOptionsField.text = profile.setupOptions
        executableComboBox.executable = profile.mesonExecutable
    }

    /**
     * The name is kept from the applied profile because no field edits it; an empty build
     * directory field gives an empty buildDir, not the default.
     */
    private fun editedProfile(): MesonProfileSettings = profile.copy(
        toolchainName = toolchainComboBox.selectedItem as String?,
        buildDir = buildDirectoryField.text.trim(),
        setupOptions = setupOptionsField.text.trim(),
        mesonExecutable = executableComboBox.executable,
    )

    override fun dispose() {}
}
