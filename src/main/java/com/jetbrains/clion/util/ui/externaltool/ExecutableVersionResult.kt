package com.jetbrains.clion.util.ui.externaltool

import javax.swing.Icon

/**
 * Representation of something found on the user's machine.
 * Meant to visually represent install status of external tools.
 */
interface ExecutableVersionResult {

  /**
   * Receive the text which will be displayed in the main body.
   */
  val emptyText: String

  /**
   * Receive an extra information text we want to add after the [emptyText] segment.
   *
   * Use `<hyperlink>My interesting link</hyperlink>` to add a link.
   */
  val commentText: String

  /**
   * Icon for the corresponding [emptyText] label.
   */
  val icon: Icon
}
