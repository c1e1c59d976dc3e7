/*
 * Stand-in for Firebase Functions, which is not served here; the AI behind the callable
 * "matrixSolve" can't be had either. A callable streams its answer as a few Message chunks and a
 * final Result, whose text it builds from the request's own fields.
 */
package com.google.firebase.functions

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

    /** Emits as much as is requested, in order, then completes. */
    fun stream(data: Any?): Publisher<StreamResponse> = Publisher { subscriber ->
        val lines = (data as? Map<*, *>).orEmpty().map { (key, value) -> "$key: $value\n" }
        val text = "$name\n" + lines.joinToString("")
        val items = (listOf("$name\n") + lines).map { StreamResponse.Message(HttpsCallableResult(it)) } +
            StreamResponse.Result(HttpsCallableResult(text))
        subscriber.onSubscribe(object : Subscription {
            private var next = 0
            private var demand = 0L
            private var emitting = false
            private var done = false

            @Synchronized
            override fun request(n: Long) {
                demand += n
                if (emitting) return
                emitting = true
                while (!done && demand > 0 && next < items.size) {
                    demand--
                    subscriber.onNext(items[next++])
                }
                if (!done && next == items.size) {
                    done = true
                    subscriber.onComplete()
                }
                emitting = false
            }

            @Synchronized
            override fun cancel() {
                done = true
            }
        })
    }
}
