package com.yy.mobile.ui.banner

import java.util.LinkedList

/**
 * A thread-safe FIFO holding at most limit elements; offering to a full queue drops the oldest.
 */
class LimitedSafeQueue<E>(private val limit: Int) {

    private val queue = LinkedList<E>()

    val size: Int
        @Synchronized get() = queue.size

    @Synchronized
    fun offer(e: E) {
        if (queue.size >= limit) {
            queue.poll()
        }
        queue.offer(e)
    }

    @Synchronized
    fun poll(): E? = queue.poll()
}
