// Stand-in for the annotations the host's API is marked with.
package org.jetbrains.annotations

object ApiStatus {
    @Retention(AnnotationRetention.SOURCE)
    annotation class ScheduledForRemoval

    /** Meant for use inside the product only. */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Internal
}
