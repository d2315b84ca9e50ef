// Stand-in for the IDE platform (host): an action's text, description, icon and state.
package com.intellij.openapi.actionSystem;

import java.util.function.Supplier;
import javax.swing.Icon;

public final class Presentation {
  private String text;
  private String description;
  private java.util.function.Supplier<String> descriptionSupplier;
  private Icon icon;
  private boolean enabled = true;
  private boolean visible = true;

  private Supplier<String> textSupplier;

  public String getText() { return textSupplier != null ? textSupplier.get() : text; }
  public void setText(String text) { this.text = text; textSupplier = null; }
  /** The text is computed each time it is asked for. */
  public void setText(Supplier<String> text) { textSupplier = text; }
  public String getDescription() { return descriptionSupplier != null ? descriptionSupplier.get() : description; }
  /**
   * A description supplier set earlier stays in place here and still wins, where in the platform
   * the last setter called decides.
   */
  public void setDescription(String description) { this.description = description; }
  /** The description is built by the supplier each time it is read. */
  public void setDescription(java.util.function.Supplier<String> supplier) { this.descriptionSupplier = supplier; }
  public Icon getIcon() { return icon; }
  public void setIcon(Icon icon) { this.icon = icon; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean visible) { this.visible = visible; }
  public boolean isEnabledAndVisible() { return enabled && visible; }
  public void setEnabledAndVisible(boolean value) { enabled = value; visible = value; }

  public Presentation clone() {
    Presentation res = new Presentation();
    res.text = text;
    res.textSupplier = textSupplier;
    res.description = description;
    res.descriptionSupplier = descriptionSupplier;
    res.icon = icon;
    res.enabled = enabled;
    res.visible = visible;
    return res;
  }
}
