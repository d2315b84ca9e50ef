package com.jetbrains.rider.globalNavigation

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.util.Disposer

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

// Disposer does not allow registering the same disposable with
// different parents.
// There may be a case where there is some state that should be disposed only
// when all of several disposables (parents) get disposed.
// The ticket stays alive while any one of the disposables is alive:
// once all of them are disposed, the whole ticket is disposed.
// If someone calls `Disposer.dispose(ticket)` directly, the ticket also disposes.
// One should "prolong" the ticket during usage to ensure that every consumer
// either finishes or registers its own disposable to the ticket.
class TicketDisposable(baseDisposable: Disposable) : Disposable.Default {
  /**
   * Holds the parents that are still alive. An empty set means the ticket has been disposed or is
   * being disposed.
   */
  private val disposables = mutableSetOf<Disposable>()
  private val disposablesLock = ReentrantLock()
  init {
    disposablesLock.withLock {
      disposables.add(baseDisposable)
      registerTicketDisposerForDisposable(baseDisposable)
      TICKET_LOG.debug { "XX Added base disposable: ${baseDisposable}" }
    }
  }

  /**
   * Returns false once every parent is gone, so the caller must not rely on the ticket then. A
   * disposable that is already tracked is not registered a second time.
   */
  fun tryProlong(disposable: Disposable) : Boolean = disposablesLock.withLock {
    if (disposables.isEmpty())
      return@tryProlong false

    if (!disposables.contains(disposable)) {
      TICKET_LOG.debug { "XX Prolonged disposable: ${disposable}" }

      // Registration happens before the add. If Disposer.register throws, the set stays unchanged.
      registerTicketDisposerForDisposable(disposable)

      disposables.add(disposable)
    }

    return@tryProlong true
  }

  private fun registerTicketDisposerForDisposable(disposable: Disposable) =
    Disposer.register(disposable, object: Disposable {
      override fun dispose() {
        // This uses the same lock as tryProlong, so no prolong can slip in between removing the
        // last parent and disposing the ticket.
        disposablesLock.withLock {
          disposables.remove(disposable)
          TICKET_LOG.debug {"XX Removed disposable: ${disposable}" }
          if (disposables.isEmpty()) {
            Disposer.dispose(this@TicketDisposable)
            TICKET_LOG.debug {"XX Disposed ticket disposable: ${this@TicketDisposable}" }
          }
        }
      }

      override fun toString(): String {
        return "${disposable} ticket disposer of ${this@TicketDisposable}"
      }
    })
}
