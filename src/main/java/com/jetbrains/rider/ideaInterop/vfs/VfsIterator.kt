package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ContentIterator
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.util.getApplication

/**
 * A utility class for iterating over VFS.
 * Use VfsIterator.create(project) to create an instance.
 */
class VfsIterator private constructor(private val project : Project, private val skipSubtreesOf: List<String>)
{
    private val projectFileIndex: ProjectFileIndex

    private val application = ApplicationManager.getApplication()

    companion object {
        /**
         * Creates an instance of VfsIterator.
         * @param skipSubtreesOf Names of directories whose subtrees are not visited (compared case-insensitively).
         * @returns a new VfsIterator instance if the project is not disposed, null otherwise.
         * We grab a read lock to make sure that the project is not disposed while we are creating the instance.
         */
        fun create(project: Project, skipSubtreesOf: List<String> = emptyList()): VfsIterator? = getApplication().runReadAction(Computable { // Get the read lock to sync with possible project disposal
            if (project.isDisposed)
                null // Must be disposed
            else
                VfsIterator(project, skipSubtreesOf)
        })
    }

    init {
        projectFileIndex = ProjectFileIndex.getInstance(project)
    }

    fun visitFileOrDirectoryRecursively(file : VirtualFile, iterator : ContentIterator)
    {
        visitChildrenRecursively(file, iterator, iterator)
    }

    fun visitChildrenRecursively(file: VirtualFile)
    {
        visitChildrenRecursively(file, ContentIterator { true })
    }

    fun visitChildrenRecursively(file: VirtualFile, fileIterator: ContentIterator)
    {
        visitChildrenRecursively(file, fileIterator, ContentIterator { true })
    }

    fun visitChildrenRecursively(file: VirtualFile, fileIterator: ContentIterator, directoryIterator: ContentIterator)
    {
        VfsUtilCore.visitChildrenRecursively(file, object : VirtualFileVisitor<Any>() {
            override fun visitFile(file: VirtualFile): Boolean {
                return if (file.isDirectory) {
                    if (skipSubtreesOf.any { it.equals(file.name, true) }) {
                        // Skip the particular subtree.
                        return false
                    } else if (isExcludedFromProject(file)) {
                        directoryIterator.processFile(file)
                        // Never descend into excluded directories, whatever the iterator returned.
                        false
                    } else {
                        directoryIterator.processFile(file)
                    }
                } else {
                    fileIterator.processFile(file)
                }
            }
        })
    }

    /**
     * Checks if the file is excluded from the project.
     * A disposed project is treated as if the file were excluded.
     *
     * @param file: The file to be checked.
     * @return: true if the file is excluded from the project, false otherwise.
     */
    private fun isExcludedFromProject(file: VirtualFile): Boolean = application.runReadAction<Boolean> {
        // Check if the project is disposed again after getting the read lock to protect the next line.
        project.isDisposed || projectFileIndex.isExcluded(file)
    }
}
