// Stand-in for the IDE platform (host): a settings page with an id to find it by.
package com.intellij.openapi.options;

public interface SearchableConfigurable extends Configurable {
  String getId();
}
