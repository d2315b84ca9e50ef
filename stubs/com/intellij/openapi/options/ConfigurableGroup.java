// Stand-in for the IDE platform (host): a named group of settings pages, a root of the settings tree.
package com.intellij.openapi.options;

public interface ConfigurableGroup extends Configurable.Composite {
  String getDisplayName();
}
