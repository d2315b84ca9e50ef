// Stand-in for the IDE platform (host): a settings page with a name; a Composite has child pages.
package com.intellij.openapi.options;

public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();

  /** The help page of the settings page; null for none. */
  default String getHelpTopic() {
    return null;
  }

  interface Composite {
    Configurable[] getConfigurables();
  }
}
