/*
 * Stand-in for Firebase Functions, which is not served here; the AI behind the callable
 * "matrixSolve" can't be had either. A callable streams its answer as a few Message chunks and a
 * final Result, whose text it builds from the request's own fields.
 */
package com.google.firebase.functions

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import org.reactivestreams.Publisher
import org.reactivestreams.Subscription

class FirebaseFunctions internal constructor() {
    fun getHttpsCallable(name: String) = HttpsCallableReference(name)

    companion object {
        internal val instance = FirebaseFunctions()
    }
}

class HttpsCallableResult(val data: Any?)

abstract class StreamResponse {
    class Message(val message: HttpsCallableResult) : StreamResponse()
    class Result(val result: HttpsCallableResult) : StreamResponse()
}

class HttpsCallableReference(private val name: String) {

    /** Emits on a thread of its own, a line at a time, as much as is requested; then completes. */
    fun stream(data: Any?): Publisher<StreamResponse> = Publisher { subscriber ->
        val lines = listOf("$name\n") + (data as? Map<*, *>).orEmpty().entries
            .sortedBy { it.key.toString() }.map { (key, value) -> "$key: $value\n" }
        val items = lines.map { StreamResponse.Message(HttpsCallableResult(it)) } +
            StreamResponse.Result(HttpsCallableResult(lines.joinToString("")))
        val demand = AtomicLong()
        val cancelled = AtomicBoolean()
        subscriber.onSubscribe(object : Subscription {
            override fun request(n: Long) {
                demand.addAndGet(n)
            }

            override fun cancel() = cancelled.set(true)
        })
        thread(isDaemon = true) {
            for (item in items) {
                while (demand.get() == 0L && !cancelled.get()) Thread.sleep(1)
                Thread.sleep(PAUSE_MILLIS)
                if (cancelled.get()) return@thread
                demand.decrementAndGet()
                subscriber.onNext(item)
            }
            subscriber.onComplete()
        }
    }

    private companion object {
        const val PAUSE_MILLIS = 20L
    }
}
