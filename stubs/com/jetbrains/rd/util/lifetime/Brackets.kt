// Stand-in for the protocol framework: an action paired with its undoing at the end of a lifetime.
package com.jetbrains.rd.util.lifetime

/** Runs [openTerminationAction] now and [closeTerminationAction] on its result when this lifetime ends; nothing when it has ended. */
fun <T> Lifetime.bracketIfAliveEx(openTerminationAction: () -> T, closeTerminationAction: (T) -> Unit) {
    if (isNotAlive) return
    val opened = openTerminationAction()
    onTermination { closeTerminationAction(opened) }
}

/** As [bracketIfAliveEx], but throws when this lifetime has ended. */
fun <T> Lifetime.bracketOrThrowEx(openTerminationAction: () -> T, closeTerminationAction: (T) -> Unit) {
    check(isAlive) { "The lifetime has ended" }
    bracketIfAliveEx(openTerminationAction, closeTerminationAction)
}
