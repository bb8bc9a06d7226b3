// Stand-in for the RxBus2 event bus (not served here): an RxJava 2 subject that delivers each event,
// on the sender's thread, to the subscribers of its class.
package com.michaelflisar.rxbus2

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class RxBus private constructor() {

    internal val subject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun send(event: Any) {
        subject.onNext(event)
    }

    companion object {
        private val instance = RxBus()

        @JvmStatic
        fun get(): RxBus = instance
    }
}
