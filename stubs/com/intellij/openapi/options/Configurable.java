// Stand-in for the IDE platform (host): a settings page with a name; a Composite has child pages.
package com.intellij.openapi.options;

public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();

  interface Composite {
    Configurable[] getConfigurables();
  }
}
