// Stand-in for the IDE platform (host): the mark of an exception that steers control and must not
// be logged as a failure.
package com.intellij.openapi.diagnostic

interface ControlFlowException
