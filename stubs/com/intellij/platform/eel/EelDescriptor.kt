// Stand-in for the IDE platform's environment API (host): what names a machine the IDE works with.
package com.intellij.platform.eel

interface EelDescriptor
