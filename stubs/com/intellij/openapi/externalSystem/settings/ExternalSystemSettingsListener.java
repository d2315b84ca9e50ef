// Stand-in for the IDE platform (host): told when projects are linked to or unlinked from a build
// system, and around a change of many at once.
package com.intellij.openapi.externalSystem.settings;

import java.util.Collection;
import java.util.Set;

public interface ExternalSystemSettingsListener<S extends ExternalProjectSettings> {
  default void onProjectsLinked(Collection<S> settings) {
  }

  default void onProjectsUnlinked(Set<String> linkedProjectPaths) {
  }

  default void onBulkChangeStart() {
  }

  default void onBulkChangeEnd() {
  }
}
