/*
 * Runs a two-file operation whose work subclasses supply. execute resolves the source and the
 * destination's parent directory as virtual files, deals with any file already at the destination,
 * then calls perform inside a write action and reports the outcome as an RdOperationResult.
 * Subclasses decide through skipExisting whether an existing destination is left in place, and
 * through perform what the operation does. Failure paths log and return a false result with a
 * message instead of throwing.
 */
package com.jetbrains.rider.ideaInterop.vfs.actions

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.application
import com.jetbrains.rdclient.util.idea.toVirtualFile
import com.jetbrains.rider.ijent.extensions.toFile
import com.jetbrains.rider.ijent.extensions.toVirtualFile
import com.jetbrains.rider.model.RdFromTo
import com.jetbrains.rider.model.RdOperationResult
import com.jetbrains.rider.projectView.VfsBackendRequester

abstract class FromToAction(val logger: Logger) : VfsBackendRequester {
    fun execute(fromTo: RdFromTo): RdOperationResult {
        val fromVirtualFile = fromTo.from.toVirtualFile(true)
        if (fromVirtualFile == null) {
            logger.info("Cannot get 'From' virtual file. Cancelling...")
            return RdOperationResult(false, "Cannot get 'From' virtual file")
        }

        val destFile = fromTo.to.toFile()
        val parent = destFile.parent.toVirtualFile(true)
        if (parent == null) {
            logger.info("Cannot get destination parent ${destFile.parent}")
            return RdOperationResult(false, "Cannot get destination parent ${destFile.parent}")
        }

        // When skipExisting returns true, the existing file is neither deleted nor reported as a
        // conflict, and perform still runs against the same name.
        parent.findChild(destFile.name)?.let { existingFile ->
            val name = destFile.name
            if (!skipExisting(existingFile, parent, name)) {
                if (!fromTo.overwrite) {
                    logger.info("Destination file $existingFile already exists")
                    return RdOperationResult(false, "Destination file $existingFile already exists")
                }

                // The delete runs in its own write action before the one around perform, so if
                // perform later fails the old destination is already gone.
                try {
                    application.runWriteAction {
                        // Destination already exists, delete it first
                        existingFile.delete(this)
                    }
                } catch (t: Throwable) {
                    logger.error(t)
                    return RdOperationResult(false, t.message)
                }
            }
        }

        try {
            application.runWriteAction {
                perform(fromVirtualFile, parent, destFile.name)
            }
        } catch (t: Throwable) {
            logger.warn(t)
            return RdOperationResult(false, t.message)
        }

        return RdOperationResult(true, null)
    }

    protected abstract fun skipExisting(
        existingFile: VirtualFile,
        destinationParent: VirtualFile,
        name: String
    ): Boolean

    protected abstract fun perform(fromVirtualFile: VirtualFile, destinationParent: VirtualFile, name: String)
}
