package com.jetbrains.cidr.meson.ui.executable

import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import java.awt.BorderLayout
import java.awt.event.ActionListener
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * An editable combo box of meson executables, offering those chosen before, with a button to browse
 * for another.
 */
class MesonCacheExecutableWithBrowseActionComboBox(private val project: Project?, private val title: String) : JPanel(BorderLayout()) {
    val comboBox = ComboBox(cachedExecutables.toTypedArray()).apply { isEditable = true }
    val browseButton = JButton("...")

    private val textField: JTextField get() = comboBox.editor.editorComponent as JTextField

    /**
     * The executable typed or chosen; null when the field is empty.
     */
    var executable: String?
        get() = textField.text.trim().ifEmpty { null }
        set(value) {
            comboBox.selectedItem = value.orEmpty()
            textField.text = value.orEmpty()
        }

    init {
        add(comboBox, BorderLayout.CENTER)
        add(browseButton, BorderLayout.EAST)
        browseButton.addActionListener(ActionListenerFunction(this)(textField, title) { file -> file?.let { remember(it.path) } })
    }

    /**
     * Asks for a file, starting at the one [textField] names, and puts the chosen one's path there
     * and hands it to [onFileSelected].
     */
    fun getActionListener(textField: JTextField, text: String, onFileSelected: ((File?) -> Unit)?): ActionListener? = ActionListener {
        val current = textField.text.trim().takeIf { it.isNotEmpty() }?.let { LocalFileSystem.getInstance().findFileByPath(it) }
        val descriptor = FileChooserDescriptor(chooseFiles = true, chooseFolders = false).withTitle(text)
        val file = FileChooser.chooseFile(descriptor, project, current) ?: return@ActionListener
        textField.text = file.path
        onFileSelected?.invoke(VfsUtilCore.virtualToIoFile(file))
    }

    private fun remember(path: String) {
        if (path !in cachedExecutables) {
            cachedExecutables.add(path)
            comboBox.addItem(path)
        }
    }

    private companion object {
        val cachedExecutables = CopyOnWriteArrayList<String>()
    }
}
