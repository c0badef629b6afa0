// Replacement of the Anko library (served by no registry): only the symbols this app calls.
package org.jetbrains.anko

import java.util.concurrent.Executors

class AnkoAsyncContext<T>(val receiver: T)

private val executor = Executors.newCachedThreadPool()

/** Runs [task] on a background thread, with the receiver at hand. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit) {
    val context = AnkoAsyncContext(this)
    /**
     * Unlike Anko's doAsync, this returns no Future and takes no exception handler.
     */
    executor.execute { context.task() }
}
