// Stand-in for the IDE platform (host): annotations that mark user-visible strings.
package com.intellij.openapi.util

@Retention(AnnotationRetention.SOURCE)
annotation class NlsSafe

object NlsContexts {
    @Retention(AnnotationRetention.SOURCE)
    annotation class ProgressTitle
}
