// Stand-in for the IDE platform (host): what makes a new project's files in a folder, with the
// settings of type T the wizard collects for it.
package com.intellij.platform

interface DirectoryProjectGenerator<T>
