// Stand-in for the IDE platform's environment API (host): the access to one machine.
package com.intellij.platform.eel

interface EelApi {
    val descriptor: EelDescriptor
    val platform: EelPlatform
}
