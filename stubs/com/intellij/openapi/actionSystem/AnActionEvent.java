// Stand-in for the IDE platform (host): one update or performance of an action.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

/**
 * Unlike the platform's event, this one carries no input event or modifiers.
 */
public class AnActionEvent {
  private final DataContext dataContext;
  private final Presentation presentation;
  private final String place;

  public AnActionEvent(DataContext dataContext, Presentation presentation, String place) {
    this.dataContext = dataContext;
    this.presentation = presentation;
    this.place = place;
  }

  public DataContext getDataContext() { return dataContext; }
  public Presentation getPresentation() { return presentation; }
  public String getPlace() { return place; }
  public Project getProject() { return getData(CommonDataKeys.PROJECT); }
  public <T> T getData(DataKey<T> key) { return dataContext.getData(key); }
}
