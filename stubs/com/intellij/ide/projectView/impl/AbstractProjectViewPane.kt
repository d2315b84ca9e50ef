// Stand-in for the IDE platform (host): a pane of the project view. Its tree is made when the pane
// is first shown, and is built anew from the root on each update; the project pane shows the
// project folder as it is on disk.
package com.intellij.ide.projectView.impl

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath
import kotlin.io.path.isDirectory
import kotlin.io.path.name

abstract class AbstractProjectViewPane(val project: Project) {
    abstract val id: String

    /** Null until the pane is shown. */
    var tree: JTree? = null
        private set

    protected abstract fun createRoot(): AbstractTreeNode<*>

    /** Makes the pane's tree, as when the pane is first shown. */
    fun createComponent(): JComponent {
        val tree = tree ?: JTree(DefaultTreeModel(DefaultMutableTreeNode())).also { tree = it }
        updateFromRoot(false)
        return JScrollPane(tree)
    }

    /** Builds the tree anew from the root; with [restoreExpandedPaths], what was expanded stays so. */
    fun updateFromRoot(restoreExpandedPaths: Boolean) {
        val tree = tree ?: return
        val expanded = if (restoreExpandedPaths) (0 until tree.rowCount).filter { tree.isExpanded(it) }.map { tree.getPathForRow(it).path.map(Any::toString) } else emptyList()
        val root = build(createRoot())
        (tree.model as DefaultTreeModel).setRoot(root)
        for (names in expanded) {
            var node: DefaultMutableTreeNode? = root
            for (name in names.drop(1)) node = node?.children()?.toList()?.map { it as DefaultMutableTreeNode }?.firstOrNull { it.toString() == name }
            node?.let { tree.expandPath(TreePath(it.path)) }
        }
    }

    private fun build(node: AbstractTreeNode<*>): DefaultMutableTreeNode =
        DefaultMutableTreeNode(node).also { treeNode -> node.getChildren().forEach { treeNode.add(build(it)) } }
}

class ProjectViewPane(project: Project) : AbstractProjectViewPane(project) {
    override val id: String get() = ID

    override fun createRoot(): AbstractTreeNode<*> = FileNode(project, Path.of(project.basePath))

    /** A file or folder; a folder's children are what it holds, hidden ones left out, by name. */
    class FileNode(project: Project, path: Path) : AbstractTreeNode<Path>(project, path) {
        override fun getChildren(): Collection<AbstractTreeNode<*>> =
            if (!value.isDirectory()) emptyList()
            else Files.list(value).use { files -> files.filter { !it.name.startsWith(".") }.sorted().map { FileNode(project!!, it) }.toList() }

        override fun toString() = value.name
    }

    companion object {
        const val ID = "ProjectPane"
    }
}
