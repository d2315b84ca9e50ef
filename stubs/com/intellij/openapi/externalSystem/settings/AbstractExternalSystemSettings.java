// Stand-in for the IDE platform (host): a project's settings for one external build system: the
// projects linked to it, by canonical path. Changes are told through the project's message bus on
// the build system's topic.
package com.intellij.openapi.externalSystem.settings;

import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractExternalSystemSettings<
  SS extends AbstractExternalSystemSettings<SS, PS, L>,
  PS extends ExternalProjectSettings,
  L extends ExternalSystemSettingsListener<PS>> {

  private final Topic<L> changesTopic;
  private final Project project;
  private final Map<String, PS> linkedProjectsSettings = new LinkedHashMap<>();

  protected AbstractExternalSystemSettings(Topic<L> topic, Project project) {
    this.changesTopic = topic;
    this.project = project;
  }

  public Project getProject() {
    return project;
  }

  /** What is told to every listener of the topic. */
  public L getPublisher() {
    return project.getMessageBus().syncPublisher(changesTopic);
  }

  public synchronized Collection<PS> getLinkedProjectsSettings() {
    return List.copyOf(linkedProjectsSettings.values());
  }

  public synchronized PS getLinkedProjectSettings(String linkedProjectPath) {
    return linkedProjectsSettings.get(ExternalSystemApiUtil.toCanonicalPath(linkedProjectPath));
  }

  /** Links one more project; one already linked at that path is an error. */
  public void linkProject(PS settings) {
    String path = ExternalSystemApiUtil.toCanonicalPath(settings.getExternalProjectPath());
    synchronized (this) {
      if (linkedProjectsSettings.containsKey(path)) {
        throw new IllegalArgumentException("A project is already linked at " + path);
      }
      linkedProjectsSettings.put(path, settings);
    }
    getPublisher().onProjectsLinked(List.of(settings));
  }

  /** Puts [settings] in place of what was linked; listeners hear of the projects linked and unlinked. */
  public void setLinkedProjectsSettings(Collection<? extends PS> settings) {
    List<PS> added = new ArrayList<>();
    Set<String> removed;
    synchronized (this) {
      Map<String, PS> old = new LinkedHashMap<>(linkedProjectsSettings);
      linkedProjectsSettings.clear();
      for (PS each : settings) {
        String path = ExternalSystemApiUtil.toCanonicalPath(each.getExternalProjectPath());
        linkedProjectsSettings.put(path, each);
        if (old.remove(path) == null) added.add(each);
      }
      removed = old.keySet();
    }
    if (!added.isEmpty()) getPublisher().onProjectsLinked(added);
    if (!removed.isEmpty()) getPublisher().onProjectsUnlinked(removed);
  }
}
