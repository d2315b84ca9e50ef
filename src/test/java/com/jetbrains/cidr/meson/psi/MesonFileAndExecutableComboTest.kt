/*
 * Checks that a meson.build is read as a MesonFile of the Meson file type and language, and that
 * choosing a meson executable works both through ActionListenerFunction and the combo box's own
 * browse button. FileChooser.testHook answers in place of the dialog, returning a chosen file, and
 * is reset after each test.
 */
package com.jetbrains.cidr.meson.psi

import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.meson.MesonFileType
import com.jetbrains.cidr.meson.MesonLanguage
import com.jetbrains.cidr.meson.ui.executable.ActionListenerFunction
import com.jetbrains.cidr.meson.ui.executable.MesonCacheExecutableWithBrowseActionComboBox
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import javax.swing.JTextField
import kotlin.io.path.writeText

class MesonFileAndExecutableComboTest : HostFixture() {
    @AfterEach
    fun dropHook() {
        // Reset so a hook set by one test does not answer the file choosers of the next.
        FileChooser.testHook = null
    }

    @Test
    fun aMesonBuildIsParsedIntoAMesonFile() {
        val text = "project('demo', 'c')\n"
        folder.resolve("meson.build").writeText(text)
        // Same text under another name, to show the file name, not the content, decides the file
        // type.
        folder.resolve("meson.txt").writeText(text)
        val files = VirtualFileManager.getInstance()
        val psi = PsiManager.getInstance(project).findFile(files.findFileByNioPath(folder.resolve("meson.build"))!!)

        assertTrue(psi is MesonFile)
        psi as MesonFile
        assertEquals(MesonFileType, psi.getFileType())
        assertEquals(MesonLanguage.instance, psi.language)
        assertEquals(text, psi.text)
        // The meson.txt copy gives no PSI file here.
        assertNull(PsiManager.getInstance(project).findFile(files.findFileByNioPath(folder.resolve("meson.txt"))!!))
    }

    @Test
    fun theFunctionWrapsTheComboBoxsBrowseListener() {
        val meson = folder.resolve("meson").also { it.writeText("#!/bin/sh\n") }
        // The hook checks that the chooser carries the given title, then returns the meson script
        // as the user's choice.
        FileChooser.testHook = { descriptor, _ -> assertEquals("Choose meson", descriptor.title); VirtualFileManager.getInstance().findFileByNioPath(meson) }
        val combo = MesonCacheExecutableWithBrowseActionComboBox(project, "Choose meson")
        val field = JTextField()
        var chosen: File? = null
        // The function builds a listener for field and title; !! fails if none is returned, and
        // actionPerformed(null) fires it with no event, filling the field and handing the chosen
        // file to the callback.
        ActionListenerFunction(combo)(field, "Choose meson") { chosen = it }!!.actionPerformed(null)
        assertEquals(meson.toString(), field.text)
        assertEquals(meson.toFile(), chosen)

        combo.browseButton.doClick()
        assertEquals(meson.toString(), combo.executable)
        // After browsing, the chosen path is among the combo's items as well as its current
        // executable.
        assertTrue((0 until combo.comboBox.itemCount).any { combo.comboBox.getItemAt(it) == meson.toString() }, "the chosen one is offered again")
    }
}
