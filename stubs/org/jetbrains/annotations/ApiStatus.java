// Stand-in for the maker's annotations library: marks of an API's status.
package org.jetbrains.annotations;

public final class ApiStatus {
  private ApiStatus() {
  }

  /** Meant for use inside its own product only. */
  public @interface Internal {
  }
}
