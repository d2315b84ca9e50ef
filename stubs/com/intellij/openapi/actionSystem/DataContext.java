// Stand-in for the IDE platform (host): the data an action is performed with, by id.
package com.intellij.openapi.actionSystem;

public interface DataContext {
  Object getData(String dataId);

  default <T> T getData(DataKey<T> key) {
    @SuppressWarnings("unchecked") T res = (T)getData(key.getName());
    return res;
  }
}
