// Stand-in for the IDE platform (host): marks a map field that the host's state serializer writes.
package com.intellij.util.xmlb.annotations

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
annotation class XMap
