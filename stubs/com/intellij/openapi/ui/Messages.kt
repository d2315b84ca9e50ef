// Stand-in for the IDE platform (host): message boxes. Where a display is present they show for
// real; a test answers them through testAnswer; with neither, the default button, the first,
// answers. Each answer is recorded as a host event.
package com.intellij.openapi.ui

import com.intellij.ide.plugins.StandInHost
import java.awt.GraphicsEnvironment
import javax.swing.Icon
import javax.swing.JOptionPane
import javax.swing.UIManager

object Messages {
    const val OK = 0
    const val YES = 0
    const val NO = 1

    /** Set by a test: given the message, it gives the answer. */
    @Volatile
    var testAnswer: ((String) -> Int)? = null

    @JvmStatic
    fun getQuestionIcon(): Icon? = UIManager.getIcon("OptionPane.questionIcon")

    @JvmStatic
    fun showYesNoDialog(message: String, title: String, yesText: String, noText: String, icon: Icon?): Int {
        val answer = testAnswer?.invoke(message) ?: when {
            GraphicsEnvironment.isHeadless() -> YES
            else -> if (JOptionPane.showOptionDialog(null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon,
                                                     arrayOf(yesText, noText), yesText) == 0) YES else NO
        }
        StandInHost.event("Dialog '$title': ${if (answer == YES) yesText else noText}")
        return answer
    }
}
