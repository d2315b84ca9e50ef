// Stand-in for the IDE platform (host): marks code that must run on the event thread.
package com.intellij.util.concurrency.annotations

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
annotation class RequiresEdt
