/*
 * Checks that MesonProfileGroup applies only to compound run configurations whose build target is
 * a MesonBuildTarget, and that such a group offers no profiles. Then checks that the generator
 * settings step shows its choices in labelled combo boxes bound both ways to the generator's
 * properties, with only the standard row of the selected language visible. Helpers read combo
 * items, the text their renderer shows, whether a component and all its parents are visible, and
 * every label paired with its labelFor component.
 */
package com.jetbrains.cidr.meson.ui

import com.intellij.clion.profiles.CLionProfileGroup
import com.intellij.openapi.ui.ComboBox
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundRunConfiguration
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.meson.execution.build.MesonBuildTarget
import com.jetbrains.cidr.meson.wizard.project.MesonProjectGenerator
import com.jetbrains.cidr.meson.wizard.project.MesonProjectGeneratorCPPStandard
import com.jetbrains.cidr.meson.wizard.project.MesonProjectGeneratorCStandard
import com.jetbrains.cidr.meson.wizard.project.MesonProjectGeneratorLanguage
import com.jetbrains.cidr.meson.wizard.project.MesonProjectGeneratorSettingsStep
import com.jetbrains.cidr.meson.wizard.project.MesonProjectGeneratorType
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.awt.Container
import javax.swing.JLabel

class MesonProfileGroupAndGeneratorStepTest : HostFixture() {
    @Test
    fun theProfileGroupAppliesToCompoundConfigurationsBuildingAMesonTargetAndHasNoProfiles() {
        val configuration = CidrCompoundRunConfiguration(project, "app")
        // Without a build target, no profile group applies.
        assertNull(CLionProfileGroup.forRunConfiguration(configuration, project))
        // A build target that is not a MesonBuildTarget still gets no group.
        configuration.buildTarget = object : CidrBuildTarget { override fun getName() = "other" }
        assertNull(CLionProfileGroup.forRunConfiguration(configuration, project))

        configuration.buildTarget = MesonBuildTarget("app")
        val group = CLionProfileGroup.forRunConfiguration(configuration, project)!!
        assertTrue(group is MesonProfileGroup)
        assertEquals(MesonConfigurable.ID, group.configurableId)
        assertTrue(group.getProfiles(configuration, project).isEmpty())
        assertNull(group.getSelectedProfile(project))
        // Selecting a profile throws IllegalStateException, since the group has none.
        assertThrows<IllegalStateException> { group.setSelectedProfile("debug", project) }
    }

    @Test
    fun theGeneratorStepShowsTheChoicesBoundToTheGenerator() {
        val generator = MesonProjectGenerator()
        // createPanel is called with null for the two other constructor arguments.
        val panel = MesonProjectGeneratorSettingsStep(generator, null, null).createPanel()
        val rows = panel.labelled()
        // Two "Language standard:" rows: the first for C, the second for C++; the destructuring
        // below depends on this order.
        assertEquals(listOf("Language:", "Language standard:", "Language standard:", "Project type:"), rows.map { it.first.text })
        @Suppress("UNCHECKED_CAST")
        val (language, cStandard, cppStandard, type) = rows.map { it.second as ComboBox<Any> }
        assertEquals(listOf("C", "C++"), language.items().map { language.text(it) })
        assertEquals("C11", cStandard.text(MesonProjectGeneratorCStandard.C11))
        assertEquals(listOf("Executable", "Static library", "Shared library"), type.items().map { type.text(it) })

        assertEquals(MesonProjectGeneratorLanguage.CPP, language.selectedItem)
        // C++ is the default language, so only the C++ standard row is visible.
        assertEquals(false to true, cStandard.shown() to cppStandard.shown())
        language.selectedItem = MesonProjectGeneratorLanguage.C
        // A change in the combo reaches the generator's property.
        assertEquals(MesonProjectGeneratorLanguage.C, generator.languageProperty.get())
        assertEquals(true to false, cStandard.shown() to cppStandard.shown())

        type.selectedItem = MesonProjectGeneratorType.SHARED_LIBRARY
        assertEquals(MesonProjectGeneratorType.SHARED_LIBRARY, generator.typeProperty.get())
        // And a change in the property reaches the combo.
        generator.cppStandardProperty.set(MesonProjectGeneratorCPPStandard.CPP20)
        assertEquals(MesonProjectGeneratorCPPStandard.CPP20, cppStandard.selectedItem)
    }

    private fun ComboBox<Any>.items() = (0 until itemCount).map { getItemAt(it) }

    /**
     * Renders the item with the combo's renderer into a new JList and reads the label's text; the
     * cast fails if the renderer gives something other than a JLabel.
     */
    private fun ComboBox<Any>.text(item: Any) = (renderer.getListCellRendererComponent(javax.swing.JList(), item, 0, false, false) as JLabel).text

    /** Shown as a user sees it: the component and each of its parents visible. */
    private fun java.awt.Component.shown(): Boolean = generateSequence(this) { it.parent }.all { it.isVisible }

    /**
     * Collects every label that has a labelFor together with that component, depth-first in
     * component order, which gives the rows in the order they were laid out.
     */
    private fun Container.labelled(): List<Pair<JLabel, java.awt.Component>> = components.flatMap { child ->
        listOfNotNull((child as? JLabel)?.let { label -> label.labelFor?.let { label to it } }) + ((child as? Container)?.labelled() ?: emptyList())
    }
}
