// Stand-in for the IDE platform (host): the settings of one project linked to an external build
// system, keyed by the path of that project.
package com.intellij.openapi.externalSystem.settings;

public abstract class ExternalProjectSettings implements Cloneable {
  private String externalProjectPath;

  public String getExternalProjectPath() {
    return externalProjectPath;
  }

  public void setExternalProjectPath(String externalProjectPath) {
    this.externalProjectPath = externalProjectPath;
  }

  @Override
  public abstract ExternalProjectSettings clone();
}
