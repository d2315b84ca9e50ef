// Stand-in for the IDE platform (host): the application. Its event thread is Swing's, and read and
// write actions run their block at once.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;

public interface Application extends ComponentManager {
  void invokeLater(Runnable runnable);

  void invokeAndWait(Runnable runnable);

  <T> T runReadAction(Computable<T> computation);

  void runReadAction(Runnable action);

  <T> T runWriteAction(Computable<T> computation);

  void runWriteAction(Runnable action);

  boolean isDispatchThread();

  boolean isUnitTestMode();

  default boolean isWriteAccessAllowed() { return WriteAccess.INSTANCE.isAllowed(); }

  default void assertIsDispatchThread() {
    if (!isDispatchThread()) throw new IllegalStateException("Access is allowed from the event thread only");
  }

  default void assertIsNonDispatchThread() {
    if (isDispatchThread()) throw new IllegalStateException("Access from the event thread is not allowed");
  }

  /** Internal mode, which a developer turns on with the idea.is.internal system property. */
  default boolean isInternal() {
    return Boolean.getBoolean("idea.is.internal");
  }
}
