/*
 * Forwards the IDE's configured debug log categories to the trace scenarios registry as additional
 * categories. Each onCategoriesChanged call reads the category list on a one-at-a-time dispatcher
 * and sends it into a channel that holds only the newest pending list. A single coroutine started
 * at construction consumes that channel, replaces the previously added categories with the new
 * ones, and asks the registry to synchronize.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.diagnostic.logs.LogLevelConfigurationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.runAndLogException
import com.intellij.openapi.diagnostic.trace
import com.jetbrains.rd.platform.diagnostics.LogTraceScenariosRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

/**
 * Service to synchronize the list of debug log categories
 * to the backend as additional trace categories of [LogTraceScenariosRegistry].
 */
@Service
class LogDebugCategorySynchronizerService(private val serviceScope: CoroutineScope) {
  companion object {
    fun getInstance(): LogDebugCategorySynchronizerService = service()

    private val logger = logger<LogDebugCategorySynchronizerService>()
  }

  private val dispatcher = Dispatchers.Default.limitedParallelism(1)
  /**
   * Dropping the oldest buffered value means send never suspends and the consumer only sees the
   * latest list.
   */
  private val currentCategories = Channel<List<String>>(onBufferOverflow = BufferOverflow.DROP_OLDEST)

  init {
    serviceScope.launch {
      val previousValues = AtomicReference<List<String>?>(null)
      currentCategories.consumeEach {
        logger.runAndLogException {
          val registry = LogTraceScenariosRegistry.getInstanceAsync()
          // Skips the work only when both the old and new lists are empty; for example, null
          // followed by an empty list does nothing.
          if (!previousValues.get().isNullOrEmpty() || it.isNotEmpty()) {
            logger.trace { "Removing trace registration for additional categories: ${previousValues.get().orEmpty().joinToString()}." }
            registry.additionalCategoriesToSend.removeAll(previousValues.get().orEmpty())
            registry.additionalCategoriesToSend.addAll(it)
            previousValues.set(it)
            logger.trace { "Requesting logger synchronization for additional categories: ${registry.additionalCategoriesToSend.joinToString()}." }
            registry.synchronizeToLogger(false)
          }
        }
      }
    }
  }

  fun onCategoriesChanged() {
    // The one-at-a-time dispatcher ensures that no two reads of the category list overlap.
    serviceScope.launch(dispatcher) {
      val list = LogLevelConfigurationManager.getInstance().categories.map { it.category }
      currentCategories.send(list)
    }
  }
}
