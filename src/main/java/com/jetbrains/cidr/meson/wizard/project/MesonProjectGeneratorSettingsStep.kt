/*
 * Builds the advanced-settings panel for a Meson new-project wizard step. Combo boxes in it let
 * the user pick a language, a language standard and a project type. Each combo box is bound both
 * ways to an observable property held by the shared MesonProjectGenerator, so the generator sees
 * the choices through those properties. The two standard rows share one label, and the selected
 * language decides which of them is visible.
 */
package com.jetbrains.cidr.meson.wizard.project

import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.ui.ComboBox
import com.intellij.platform.DirectoryProjectGenerator
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.jetbrains.cidr.meson.bundle.MesonBundle
import javax.swing.JPanel
import kotlin.enums.EnumEntries

class MesonProjectGeneratorSettingsStep(
    private val mesonProjectGenerator: MesonProjectGenerator,
    projectGenerator: DirectoryProjectGenerator<MesonProjectGenerator.MesonWizardProjectSettings>?,
    callback: AbstractNewProjectStep.AbstractCallback<MesonProjectGenerator.MesonWizardProjectSettings>?
) : ProjectSettingsStepBase<MesonProjectGenerator.MesonWizardProjectSettings>(projectGenerator, callback) {
    /**
     * Lists every entry of the enum in declaration order and labels each one with getter. Binding
     * the selection to observableSelected means a change on either side updates the other. Getter
     * must be crossinline because it is called inside the renderer lambda, which is not inlined.
     */
    private inline fun <reified T> Row.comboBoxWithBind(
        observableSelected: ObservableMutableProperty<T>,
        entries: EnumEntries<T>,
        crossinline getter: (T) -> String
    ): Cell<ComboBox<T>> where T : Enum<T> =
        comboBox(
            entries.toList(),
            textListCellRenderer("") {
                getter(it)
            }
        ).bindItem(observableSelected)

    override fun createAdvancedSettings(): JPanel = panel {
        row(MesonBundle.message("project.generation.panel.language")) {
            comboBoxWithBind(
                observableSelected = mesonProjectGenerator.languageProperty,
                entries = MesonProjectGeneratorLanguage.entries,
                getter = { it.label }
            )
        }
        // The transform gives a derived boolean property that updates whenever the language
        // changes, so this row appears only while C is selected.
        row(MesonBundle.message("project.generation.panel.language.standard")) {
            comboBoxWithBind(
                observableSelected = mesonProjectGenerator.cStandardProperty,
                entries = MesonProjectGeneratorCStandard.entries,
                getter = { it.asNls() }
            )
        }.visibleIf(
            mesonProjectGenerator.languageProperty.transform { it == MesonProjectGeneratorLanguage.C }
        )
        // This is the C++ counterpart. Nothing here resets a hidden row's property, so a standard
        // chosen earlier stays set after switching language.
        row(MesonBundle.message("project.generation.panel.language.standard")) {
            comboBoxWithBind(
                observableSelected = mesonProjectGenerator.cppStandardProperty,
                entries = MesonProjectGeneratorCPPStandard.entries,
                getter = { it.asNls() }
            )
        }.visibleIf(
            mesonProjectGenerator.languageProperty.transform { it == MesonProjectGeneratorLanguage.CPP }
        )
        // The project type row has no visibility condition, so it is always shown.
        row(MesonBundle.message("project.generation.panel.type")) {
            comboBoxWithBind(
                observableSelected = mesonProjectGenerator.typeProperty,
                entries = MesonProjectGeneratorType.entries,
                getter = { it.label }
            )
        }
    }
}
