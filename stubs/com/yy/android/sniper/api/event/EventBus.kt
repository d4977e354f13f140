// Stand-in for the sniper event library's bus, and for the live server's pushes: post(event)
// delivers the event on the posting thread to every subscriber of its type.
package com.yy.android.sniper.api.event

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

object EventBus {

    private val processor = PublishProcessor.create<Any>().toSerialized()

    fun post(event: Any) = processor.onNext(event)

    fun <T> register(type: Class<T>): Flowable<T> = processor.ofType(type)
}
