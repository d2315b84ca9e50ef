// Stand-in for the IDE platform (host): how a completion item is shown.
package com.intellij.codeInsight.lookup

class LookupElementPresentation {
    var itemText: String? = null
    var isItemTextBold = false
    var isStrikeout = false
    var tailText: String? = null
        private set
    var isTailGrayed = false
        private set

    fun appendTailText(text: String, grayed: Boolean) {
        tailText = (tailText ?: "") + text
        isTailGrayed = grayed
    }
}
