// Stand-in for the RxBus2 event bus (com.michaelflisar.rxbus2), which no registry here serves: holds
// subscriptions under a key, so that they can be released together.
package com.michaelflisar.rxbus2.rx

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

object RxDisposableManager {

    private val disposables = HashMap<Any, CompositeDisposable>()

    @JvmStatic
    fun addDisposable(key: Any, disposable: Disposable) {
        disposables.getOrPut(key) { CompositeDisposable() }.add(disposable)
    }

    @JvmStatic
    fun unsubscribe(key: Any) {
        disposables.remove(key)?.dispose()
    }
}
