/*
 * Adapts the combo box's getActionListener to a three-argument Kotlin function type, so it can be
 * passed wherever such a function value is expected.
 */
package com.jetbrains.cidr.meson.ui.executable

import java.awt.event.ActionListener
import java.io.File

import javax.swing.JTextField

// Function reference to getActionListener of the given combo box.
internal class ActionListenerFunction(private val receiver: MesonCacheExecutableWithBrowseActionComboBox) : Function3<JTextField, String, Function1<File?, Unit>?, ActionListener?> {
  /**
   * Forwards all three arguments unchanged, and a null result passes straight through.
   */
  override operator fun invoke(textField: JTextField, text: String, onFileSelected: Function1<File?, Unit>?): ActionListener? {
    return receiver.getActionListener(textField, text, onFileSelected)
  }
}
