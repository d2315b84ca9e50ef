// Stand-in for the IDE platform (host): an open project, a folder.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager {
  String getName();

  String getBasePath();

  /** True only for the default project, the template that has no folder. */
  default boolean isDefault() { return false; }

  /** Open until it is closed. */
  default boolean isOpen() { return !isDisposed(); }
}
