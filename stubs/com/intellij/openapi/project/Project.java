// Stand-in for the IDE platform (host): an open project, a folder.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager {
  String getName();

  String getBasePath();

  /** The template new projects are made from, not a project that is open. */
  default boolean isDefault() {
    return false;
  }
}
