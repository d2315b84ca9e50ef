// Stand-in for the IDE platform (host): an action, with the presentation it starts from.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class AnAction {
  private final Presentation templatePresentation = new Presentation();

  public AnAction() {
  }

  public AnAction(String text) {
    templatePresentation.setText(text);
  }

  public AnAction(String text, String description, Icon icon) {
    templatePresentation.setText(text);
    templatePresentation.setDescription(description);
    templatePresentation.setIcon(icon);
  }

  public final Presentation getTemplatePresentation() {
    return templatePresentation;
  }

  public final String getTemplateText() {
    return templatePresentation.getText();
  }

  public void update(AnActionEvent e) {
  }

  public abstract void actionPerformed(AnActionEvent e);

  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  /**
   * Always false in this stub; the platform answers true when the action implements DumbAware.
   */
  public boolean isDumbAware() {
    return false;
  }
}
