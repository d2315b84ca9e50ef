// Stand-in for the IDE platform (host): a label whose text may hold a link, written
// `<hyperlink>text</hyperlink>`; the link goes to the hyperlink target.
package com.intellij.ui

import javax.swing.JLabel
import javax.swing.SwingConstants

class HyperlinkLabel(text: String = "") : JLabel(text) {
    /** Where the link goes. */
    var linkTarget: String? = null
        private set

    var isIconAtRight: Boolean
        get() = horizontalTextPosition == SwingConstants.LEFT
        set(value) {
            horizontalTextPosition = if (value) SwingConstants.LEFT else SwingConstants.RIGHT
        }

    fun setTextWithHyperlink(text: String) {
        setText("<html>" + text.replace("<hyperlink>", "<a href=''>").replace("</hyperlink>", "</a>") + "</html>")
    }

    fun setHyperlinkTarget(url: String?) {
        linkTarget = url
    }
}
