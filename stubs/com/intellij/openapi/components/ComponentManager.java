// Stand-in for the IDE platform (host): what holds services and a message bus.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

public interface ComponentManager extends UserDataHolder, Disposable {
  /** The service registered for the class, created on the first request; null when none is. */
  <T> T getService(Class<T> serviceClass);

  MessageBus getMessageBus();

  boolean isDisposed();

  /** The component of this class that plugin.xml registers; null when none is. */
  <T> T getComponent(Class<T> interfaceClass);
}
