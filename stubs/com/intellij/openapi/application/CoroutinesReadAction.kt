// Stand-in for the IDE platform (host): the suspending read action. Reads need no lock here, so the
// block runs at once.
package com.intellij.openapi.application

suspend fun <T> readAction(action: () -> T): T = action()
