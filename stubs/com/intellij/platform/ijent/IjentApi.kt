// Stand-in for the IDE platform's environment API (host): a machine reached through an agent
// process running there. None can be reached here; the types say what the plug-in asks of one.
package com.intellij.platform.ijent

import com.intellij.platform.eel.EelApi

interface IjentApi : EelApi {
    val ijentProcessInfo: IjentProcessInfo
}

class IjentProcessInfo(val remotePid: Pid) {
    class Pid(val value: Long)
}
