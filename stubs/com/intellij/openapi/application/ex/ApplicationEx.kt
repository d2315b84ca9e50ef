// Stand-in for the IDE platform (host): the application's own controls. The stand-in host records
// a restart and goes on running.
package com.intellij.openapi.application.ex

import com.intellij.openapi.application.Application

interface ApplicationEx : Application {
    fun restart(exitConfirmed: Boolean)
}
