// Stand-in for the IDE platform (host): the hint manager's mark for actions that must not close
// an open hint or lookup when performed.
package com.intellij.codeInsight.hint

class HintManagerImpl private constructor() {
    interface ActionToIgnore
}
