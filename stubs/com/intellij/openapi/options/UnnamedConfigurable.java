// Stand-in for the IDE platform (host): a settings page's content: its component, and applying or
// resetting what was edited in it.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface UnnamedConfigurable {
  JComponent createComponent();

  boolean isModified();

  void apply();

  default void reset() {
  }

  default void disposeUIResources() {
  }
}
