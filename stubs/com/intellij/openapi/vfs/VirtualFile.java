// Stand-in for the IDE platform (host): a file as the IDE sees it, by its url.
package com.intellij.openapi.vfs;

public abstract class VirtualFile {
  /** The url: the protocol, "://" and the path. */
  public abstract String getUrl();

  public abstract String getPath();

  public abstract String getName();

  @Override
  public String toString() {
    return getUrl();
  }
}
