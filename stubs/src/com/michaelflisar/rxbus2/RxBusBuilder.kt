// Stand-in for the RxBus2 event bus (not served here): subscribes to the events of one class.
package com.michaelflisar.rxbus2

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class RxBusBuilder<T> private constructor(private val eventClass: Class<T>) {

    fun subscribe(onNext: Consumer<T>): Disposable = RxBus.get().subject.ofType(eventClass).subscribe(onNext)

    companion object {
        @JvmStatic
        fun <T> create(eventClass: Class<T>): RxBusBuilder<T> = RxBusBuilder(eventClass)
    }
}
