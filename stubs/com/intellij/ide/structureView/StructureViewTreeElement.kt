// Stand-in for the IDE platform (host): an element of a file's structure view, holding the element
// it stands for.
package com.intellij.ide.structureView

interface StructureViewTreeElement {
    val value: Any?
}
