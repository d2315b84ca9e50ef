// Stand-in for the IDE platform (host): the file chooser. It shows a real Swing chooser, modal,
// where a display is present. While a test sets the host's test hook (FileChooser.testHook), the
// hook answers in place of the user.
package com.intellij.openapi.fileChooser

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import java.awt.GraphicsEnvironment
import javax.swing.JFileChooser

class FileChooserDescriptor(val chooseFiles: Boolean, val chooseFolders: Boolean) {
    var title: String = ""
        private set

    fun withTitle(title: String) = apply { this.title = title }
}

object FileChooser {
    /** The host's test hook: while set, it picks the file (null: the user cancelled). */
    @Volatile
    @JvmStatic
    var testHook: ((FileChooserDescriptor, VirtualFile?) -> VirtualFile?)? = null

    /** The file the user picks, starting at [toSelect]; null when the user cancels. */
    @JvmStatic
    fun chooseFile(descriptor: FileChooserDescriptor, project: Project?, toSelect: VirtualFile?): VirtualFile? {
        StandInHost.event("Showed file chooser '${descriptor.title}'")
        testHook?.let { return it(descriptor, toSelect) }
        if (GraphicsEnvironment.isHeadless()) return null
        val chooser = JFileChooser(toSelect?.toNioPath()?.toFile()).apply {
            dialogTitle = descriptor.title
            fileSelectionMode = when {
                descriptor.chooseFiles && descriptor.chooseFolders -> JFileChooser.FILES_AND_DIRECTORIES
                descriptor.chooseFolders -> JFileChooser.DIRECTORIES_ONLY
                else -> JFileChooser.FILES_ONLY
            }
        }
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return null
        return VirtualFileManager.getInstance().findFileByNioPath(chooser.selectedFile.toPath())
    }
}
