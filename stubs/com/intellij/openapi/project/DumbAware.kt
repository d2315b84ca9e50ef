// Stand-in for the IDE platform (host): marks what may run while indexes are being built.
package com.intellij.openapi.project

interface DumbAware
