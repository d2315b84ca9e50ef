/*
 * Keeps a HyperlinkLabel cell's text and icon in step with observable properties, registering
 * listeners inside applyToComponent and returning the cell for chaining.
 */
package com.jetbrains.clion.util.ui.externaltool

import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.dsl.builder.Cell
import javax.swing.Icon

private fun Cell<HyperlinkLabel>.bindText(textProperty: ObservableProperty<String>, linkRetriever: (text: String) -> String): Cell<HyperlinkLabel> {
  applyToComponent {
    textProperty.afterChange {
      // Only tagged text gets link rendering and a target from linkRetriever; other text is set
      // plainly.
      if (it.contains("<hyperlink>")) {
        setTextWithHyperlink(it)
        setHyperlinkTarget(linkRetriever(it))
        isIconAtRight = false
      }
      else setText(it)
    }
  }
  return this
}

private fun Cell<HyperlinkLabel>.bindIcon(iconProperty: ObservableProperty<Icon>): Cell<HyperlinkLabel> {
  applyToComponent {
    iconProperty.afterChange { icon = it }
    // Applies the current icon now; afterChange covers later changes.
    icon = iconProperty.get()
  }
  return this
}
