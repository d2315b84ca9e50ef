// Stand-in for the IDE platform (host): marks of the thread a function is meant to run on.
package com.intellij.util.concurrency.annotations

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
annotation class RequiresEdt

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
annotation class RequiresBackgroundThread
