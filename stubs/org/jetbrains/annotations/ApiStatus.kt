// Stand-in for the annotations the host's API is marked with.
package org.jetbrains.annotations

object ApiStatus {
    @Retention(AnnotationRetention.SOURCE)
    annotation class ScheduledForRemoval
}
