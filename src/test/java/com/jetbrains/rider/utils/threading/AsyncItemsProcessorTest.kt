/*
 * Checks that AsyncItemsProcessor runs items in the order sent and that each send yields its own
 * result. A failing item fails only its own result, and once the scope is cancelled, sends fail
 * without running the block.
 */
package com.jetbrains.rider.utils.threading

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.concurrent.CancellationException

class AsyncItemsProcessorTest {
    @Test
    fun itemsRunInOrderAFailingOneFailsAloneAndACancelledScopeFailsTheRest() = runBlocking {
        // SupervisorJob keeps item 2's failure from cancelling the scope, so item 3 still runs.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val seen = mutableListOf<Int>()
        val processor = AsyncItemsProcessor.create<Int, Int>(scope) { item ->
            seen.add(item)
            check(item != 2) { "item 2 fails" }
            item * 10
        }
        val results = (1..3).map { processor.send(it) }
        assertEquals(10, results[0].await())
        assertEquals("item 2 fails", assertThrows<IllegalStateException> { runBlocking { results[1].await() } }.message)
        assertEquals(30, results[2].await())
        processor.flush()
        // After flush, no sent item is left waiting.
        assertTrue(processor.isEmpty())
        assertEquals(listOf(1, 2, 3), seen)

        scope.cancel()
        // With the scope cancelled, the result fails with CancellationException and the block
        // never sees item 4.
        assertThrows<CancellationException> { runBlocking { processor.send(4).await() } }
        assertEquals(listOf(1, 2, 3), seen)
    }
}
